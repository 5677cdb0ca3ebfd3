package top.talvenia.tourist.circlepage;

import static org.junit.Assert.assertEquals;
import static top.talvenia.tourist.StubSession.call;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import stubserver.StubServer;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.params.CirclePageParams.GetOneGuider;
import top.talvenia.tourist.model.api.response.CirclePageResponse.GetOneGuideResponse;
import top.talvenia.tourist.pulltorefresh.PullToRefreshBase;

/**
 * What the found, travel circle and person centre tests share besides {@link StubSession}: a tourist logged
 * in on the stub server in 北京, guide orders played through the stub's controls, and a finger pulling a list.
 */
public final class CircleStubSession {

    public static final String LI_MING = "13900000001";

    private CircleStubSession() {
    }

    /** The seeded tourist with travel-circle posts, in 北京. */
    public static String loginSeeded() throws Exception {
        StubSession.logInSeeded();
        StubSession.inBeijing();
        return StubSession.SEEDED;
    }

    public static String loginNewTourist() throws Exception {
        String phone = StubSession.newUser("小游");
        StubSession.inBeijing();
        return phone;
    }

    /** The tourist booked a guide who then gave and ended the tour: an order a post can be written for. */
    public static String finishedOrderWith(String guidephone) throws Exception {
        StubServer.control("/stub/guide/move?phone=" + guidephone + "&status=11");
        GetOneGuider book = new GetOneGuider();
        book.setPhone(CommonVar.getInstance().getUserId());
        book.setGuidephone(guidephone);
        GetOneGuideResponse booked = call(Api.ORDER_APPOINT_GUIDE, book, GetOneGuideResponse.class);
        assertEquals(0, booked.getCode());
        String orderid = booked.getData().getOrderid();
        // The order is booked, started and then ended, in that order, before it is returned.
        StubServer.control("/stub/order/start?orderid=" + orderid);
        StubServer.control("/stub/order/end?orderid=" + orderid + "&duration=3600");
        return orderid;
    }

    /** The finger drags the list down from its top and lets go. */
    public static void pullDown(PullToRefreshBase<?> ptr) {
        layout(ptr);
        // Increasing y values move the finger 600 px down, from 100 to 700.
        drag(ptr, new float[]{100, 200, 500, 700});
    }

    /** The finger scrolls to the end of the list, drags it up from there and lets go. */
    public static void pullUp(PullToRefreshBase<?> ptr, android.widget.ListView list) {
        // The list is put at its last item first, because a pull-up starts from the end.
        list.setSelection(list.getCount() - 1);
        layout(ptr);
        drag(ptr, new float[]{700, 500, 200, 100});
    }

    private static void layout(View v) {
        // The list is given a 480x800 size, so the touches at x 200 and y 100 to 700 fall inside
        // it.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static void drag(View v, float[] ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first event is DOWN and the rest are MOVE, 20 ms apart, all sharing the down
            // time t.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 200, ys[i], 0));
        }
        // UP comes 100 ms after DOWN, after the last MOVE at 60 ms, and at the finger's last
        // position.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, ys[ys.length - 1], 0));
    }
}
