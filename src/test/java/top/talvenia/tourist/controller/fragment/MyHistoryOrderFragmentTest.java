/*
 * Checks the history list and detail screens for an order that ended after one hour and was paid
 * with both of its coupons during setUp. The first case reads the order's detail straight from the
 * stub through stubDetail and uses it as the expected value for each shown field. Those fields are
 * the list row, a second-page request that adds nothing, the intent to the detail screen, and the
 * detail's fees, discounts, amount paid and pay type. The second case logs in a new user with no
 * orders and waits for the empty view.
 */
package top.talvenia.tourist.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import top.talvenia.tourist.R;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.controller.activity.EndedOrder;
import top.talvenia.tourist.controller.activity.HistoryOrderDetailActivity;
import top.talvenia.tourist.controller.activity.MyHistoryOrderActivity;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.params.GetOrderDetailParams;
import top.talvenia.tourist.model.api.response.OrderDetailResponse;
import top.talvenia.tourist.model.api.response.OrderDetailResponseData;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.MyHistoryOrderInfo;
import top.talvenia.tourist.model.pay.MoneyConvert;
import top.talvenia.tourist.widgets.AppTitleBar;
import top.talvenia.tourist.widgets.listview.PagerIndexListView;

/**
 * The order history of a user whose one-hour trip ended and was paid with both coupons, and that order's
 * detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHistoryOrderFragmentTest {

    /**
     * Created anew before each test, so each case has its own ended and paid order.
     */
    private EndedOrder order;

    @Before
    public void setUp() throws Exception {
        UserSession.start();
        order = EndedOrder.create(3600);
        // The order is paid before any screen opens, which is why stubDetail expects status 3.
        UserSession.payWithCoupons(order.phone, order.orderId);
    }

    @Test
    public void listsTheFinishedOrderAndItsDetailShowsTheFees() throws Exception {
        // The detail is fetched before the screens run and serves as the expected values.
        OrderDetailResponseData stub = stubDetail();

        Activity activity = Robolectric.buildActivity(MyHistoryOrderActivity.class).setup().get();
        PagerIndexListView list = (PagerIndexListView) activity.findViewById(R.id.listView_my_history_order_list);
        // Exactly one order, not counting the footer.
        idleUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        StubSession.idle();
        View row = list.getChildAt(0);
        assertEquals(MoneyConvert.toYuanStr(stub.getMoney()) + "元", text(row, R.id.tv_cost));
        assertEquals(stub.getDatetime(), text(row, R.id.tv_time));
        assertEquals(stub.getGuidephone(), text(row, R.id.tv_guide));
        // The order is also cached in the local table under its id.
        assertTrue(new BaseDaoObject(activity, MyHistoryOrderInfo.class).query(order.orderId) != null);

        // scrolling to the end finds no more orders; the order stays in view
        list.setSelection(0);
        StubSession.idle();
        // With a single row, the first row is also the last visible one, so an idle scroll state
        // asks for the next page.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // start 1 is the offset after the one order already listed.
        idleUntil(() -> StubSession.lastRequest("/user/get_orders").get("start").getAsInt() == 1);
        // Idles and sleeps 300 ms so an empty next page has time to be applied before the count is
        // checked.
        UserSession.idleFor(300);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_empty_view).getVisibility());

        // the detail
        list.performItemClick(row, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryOrderDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(order.orderId, started.getStringExtra("key_order_id"));
        // The detail screen is built from the started intent, so it receives key_order_id.
        Activity detail = Robolectric.buildActivity(HistoryOrderDetailActivity.class, started).setup().get();
        // The loading view is gone once the detail has been loaded.
        idleUntil(() -> detail.findViewById(R.id.loading_empty_view).getVisibility() == View.GONE);
        assertEquals(stub.getDatetime(), ((AppTitleBar) detail.findViewById(R.id.title_bar)).getTitle());
        assertEquals(stub.getGuidename(), text(detail, R.id.tv_guide_name_order_detail));
        assertEquals("总费用：" + MoneyConvert.toYuanStr(stub.getMoney()) + "元", text(detail, R.id.tv_total_money_order_detail));
        // The one-hour trip from EndedOrder.create(3600) is shown as 1.0 hours.
        assertEquals("1.0小时行程", text(detail, R.id.tv_time_order_detail));
        // Unlike the safety fee, the service fee is shown without the 元 suffix.
        assertEquals(MoneyConvert.toYuanStr(stub.getServicepay()), text(detail, R.id.tv_time_pay_order_detail));
        assertEquals(MoneyConvert.toYuanStr(stub.getSafetypay()) + "元", text(detail, R.id.tv_safety_pay_order_detail));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_extra_pay).getVisibility());
        assertEquals(2, stub.getCoupon().size());
        int discounts = 0;
        for (int i = 0; i < 2; i++) {
            int discount = stub.getCoupon().get(i).getDiscount();
            discounts += discount;
            // Coupons of type 0 go to the red-packet field; every other type goes to the coupon
            // field.
            int view = stub.getCoupon().get(i).getType() == 0 ? R.id.tv_coupon_red_package_order_detail : R.id.tv_coupon_order_detail;
            assertEquals("-" + MoneyConvert.toYuanStr(discount) + "元", text(detail, view));
        }
        // what the pay screen asked: the total less the coupons
        int paid = Math.max(1, stub.getMoney() - discounts);
        assertEquals(MoneyConvert.toYuanStr(paid) + "元", text(detail, R.id.tv_pay_money_order_detail));
        // Paytype 1 is shown as WeChat pay, and any other value as Alipay.
        assertEquals(stub.getPaytype() == 1 ? "微信支付" : "支付宝支付", text(detail, R.id.tv_pay_type_order_detail));
    }

    @Test
    public void aUserWithoutOrdersSeesTheEmptyTip() throws Exception {
        StubSession.newUser("没订单");
        Activity activity = Robolectric.buildActivity(MyHistoryOrderActivity.class).setup().get();
        View empty = activity.findViewById(R.id.empty_view);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        // The loading container stays visible because it holds the empty tip.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_empty_view).getVisibility());
    }

    private OrderDetailResponseData stubDetail() throws Exception {
        GetOrderDetailParams params = new GetOrderDetailParams();
        params.setPhone(order.phone);
        params.setOrderid(order.orderId);
        // Calls the stub API directly, without going through any screen.
        OrderDetailResponse reply = StubSession.call(Api.GET_ORDER_DETAIL, params, OrderDetailResponse.class);
        assertEquals(0, reply.getCode());
        assertEquals(3, reply.getData().getStatus());
        return reply.getData();
    }

    /**
     * One overload reads a view inside a list row; the other, below, reads a view looked up from
     * an activity.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
