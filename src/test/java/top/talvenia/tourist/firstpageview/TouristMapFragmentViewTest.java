/*
 * Opens the main screen with a GPS fix in Beijing through MainScreen and checks what the home map
 * shows as the stub server's state changes. It covers the online guides of the chosen type as
 * markers with downloaded icons, booking from the quick options, and the booked view, running
 * charge and pay screen as the stub starts, ends or cancels the order. Pushes arrive as the
 * broadcasts the push receiver listens for; the stub's order is read back through its control
 * endpoint. Native graphics let a marker icon be compared pixel by pixel with the stub's picture.
 */
package top.talvenia.tourist.firstpageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.call;
import static top.talvenia.tourist.StubSession.control;
import static top.talvenia.tourist.firstpageview.MainScreen.nextStarted;
import static top.talvenia.tourist.firstpageview.MainScreen.waitUntil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;
import top.talvenia.tourist.R;
import top.talvenia.tourist.ShadowCityGeocoder;
import top.talvenia.tourist.controller.activity.MainActivityNew;
import top.talvenia.tourist.controller.activity.MyCouponListActivity;
import top.talvenia.tourist.controller.activity.PayActivity;
import top.talvenia.tourist.payinfo.PayEstimateActivity;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.params.GuideDetailParams;
import top.talvenia.tourist.model.api.response.GuideDetailResponse;
import top.talvenia.tourist.model.api.response.GuideDetailResponseDataGuideInfo;
import top.talvenia.tourist.model.api.response.GuideRecommendResponse;
import top.talvenia.tourist.model.order.OrderState;
import top.talvenia.tourist.utils.SettingUtil;

/**
 * The home map inside the main screen, with a GPS fix in 北京: the nearby guides of the chosen type, the quick
 * options' recommend-and-book, the order states the stub's guide plays (start, end, cancel) and the pushes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowCityGeocoder.class)
public class TouristMapFragmentViewTest {

    /**
     * Positions of the two guides online in Beijing for type 1; marker checks compare against
     * these exact values.
     */
    private static final LatLng LI_MING = new LatLng(39.9163, 116.3972);
    private static final LatLng WANG_FANG = new LatLng(39.9289, 116.3883);

    /**
     * The open main screen, closed in tearDown.
     */
    private MainScreen main;
    /**
     * Id of the stub order the test booked, or null once it has ended or been cancelled, so
     * tearDown does not cancel it again.
     */
    private String bookedOrder;

    @After
    public void tearDown() {
        // Closing the screen first keeps it from reacting to the cancel below.
        if (main != null) {
            main.close();
        }
        // the stub's guide is free again for the next test
        if (bookedOrder != null) {
            // Cancelling an order the stub already finished throws; that is ignored because the
            // guide is free either way.
            try {
                StubServer.control("/stub/order/cancel?orderid=" + bookedOrder);
            } catch (RuntimeException e) {
                // already over
            }
        }
    }

    @Test
    public void fixInBeijingShowsTheCityAndTheOnlineGuidesOfTheChosenTypeWithItsIcons() throws Exception {
        main = MainScreen.openInBeijing();
        // The fix, the city lookup and the guide list all arrive asynchronously, so each check
        // polls with waitUntil.
        waitUntil("the title's city", () -> "北京".equals(text(R.id.city)));
        // the served place (the guide list tab asks for its guides)
        assertEquals("1", CommonVar.getInstance().getCurrentMapCityId());
        // type 1 (the first tag): 李明 and 王芳 are online in 北京
        waitUntil("type 1 guides", () -> positions().equals(sorted(LI_MING, WANG_FANG)));
        // The icons are downloaded after the markers appear, so they get a wait of their own.
        waitUntil("the type's slider", () -> main.activity.findViewById(R.id.choose_guide_type).getVisibility() == View.VISIBLE);
        // markers take the type's male/female map icons once downloaded (the map refreshes every 10 s)
        waitUntil("type 1 icons", () -> iconOf(LI_MING, "tag_1_male.png") && iconOf(WANG_FANG, "tag_1_female.png"));

        // the second point of the slider: 专业导游; of the 北京 guides only 李明 is online with it (张伟 is offline)
        ViewGroup points = (ViewGroup) main.activity.findViewById(R.id.slide_point_container);
        ((ViewGroup) points.getChildAt(1)).getChildAt(0).performClick();
        // Picking another slider point reloads the nearby guides and their icons for that type.
        waitUntil("type 2 guides", () -> positions().equals(sorted(LI_MING)));
        waitUntil("type 2 icon", () -> iconOf(LI_MING, "tag_2_male.png"));
    }

    @Test
    public void aSecondMainScreenInTheSameProcessSetsUpItsOwnCityAndTypeSlider() throws Exception {
        main = MainScreen.openInBeijing();
        // The first screen finishes its type setup and is then closed; the second, opened in the
        // same process with a fresh intent and fix, must build its own slider and city.
        waitUntil("the first screen's types", () -> slideTexts().size() == 3);
        main.close();

        main = MainScreen.open(new Intent(RuntimeEnvironment.getApplication(), MainActivityNew.class));
        MainScreen.fix(MainScreen.BEIJING_LAT, MainScreen.BEIJING_LNG);
        waitUntil("the second screen's types", () -> slideTexts().size() == 3);
        assertEquals(Arrays.asList("全民叮叮", "专业导游", "商务导游"), slideTexts());
        assertEquals(View.VISIBLE, main.activity.findViewById(R.id.choose_guide_type).getVisibility());
        assertEquals("北京", text(R.id.city));
    }

    @Test
    public void recommendAndBookFromTheQuickOptionsGivesTheBookedView() throws Exception {
        main = MainScreen.openInBeijing();
        // Each booking test first waits for the two type 1 markers, so the map's first load is
        // over before the book button is pressed.
        waitUntil("nearby guides", () -> main.markers().size() == 2);
        book();

        View booked = main.activity.findViewById(R.id.map_guide_trip_view);
        assertEquals("李明", ((TextView) booked.findViewById(R.id.guide_name)).getText().toString());
        // The stub holds the new order at status 1 with the recommended guide's phone.
        JsonObject order = stubOrder();
        assertEquals(1, order.get("status").getAsInt());
        assertEquals("13900000001", order.get("guidephone").getAsString());
        // the nearby guides and the book button give way to the booked guide's marker
        assertEquals(sorted(LI_MING), positions());
        // While booked, the book button and the type slider are gone and only the booked guide's
        // marker remains.
        assertEquals(View.GONE, main.activity.findViewById(R.id.btn_book_guide).getVisibility());
        assertEquals(View.GONE, main.activity.findViewById(R.id.choose_guide_type).getVisibility());

        // the call button, bound by its pinned id
        booked.findViewById(R.id.call_guide).performClick();
        // The call button starts a call intent whose data is a tel URI of the booked guide's
        // phone.
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }

    @Test
    public void stubStartingTheOrderShowsTheRunningChargeAndEndingItOpensThePayScreen() throws Exception {
        main = MainScreen.openInBeijing();
        waitUntil("nearby guides", () -> main.markers().size() == 2);
        book();

        // Starting the order on the stub swaps the booked view for the charge box.
        StubServer.control("/stub/order/start?orderid=" + bookedOrder);
        View charge = main.activity.findViewById(R.id.map_charge_box);
        waitUntil("the charge box", () -> charge.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.activity.findViewById(R.id.map_guide_trip_view).getVisibility());
        // 全民叮叮: 30 元 an hour, 5 元 insurance, one person
        assertEquals("计费公式：30元/小时*小时数+5元/人*买保险人数", text(R.id.tv_calc_method));
        assertEquals("行程明细：本行程一共1人;1人买保险", text(R.id.tv_condition));
        waitUntil("the running charge", () -> text(R.id.tv_charge).startsWith("合计:"));
        assertTrue(text(R.id.tv_charge), text(R.id.tv_charge).contains("用时:"));

        // Ending after 7200 s charges 2 hours at 3000 plus one 500 insurance: 2 × 3000 + 500 =
        // 6500, the stub's money, which the pay screen shows as 65.00元, so the values are
        // hundredths of a yuan.
        StubServer.control("/stub/order/end?orderid=" + bookedOrder + "&duration=7200");
        Intent pay = nextStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(bookedOrder, pay.getStringExtra("order_id"));
        int money = stubOrder().get("money").getAsInt();
        assertEquals(6000 + 500, money);
        // The order is over, so tearDown must not cancel it.
        bookedOrder = null;

        PayActivity payActivity = org.robolectric.Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        assertEquals("65.00元", ((TextView) payActivity.findViewById(R.id.tv_amount_fragment_pay)).getText().toString());
    }

    @Test
    public void cancellingTheBookedOrderAfterTheConfirmClearsIt() throws Exception {
        main = MainScreen.openInBeijing();
        waitUntil("nearby guides", () -> main.markers().size() == 2);
        book();

        main.activity.findViewById(R.id.map_cancel).performClick();
        // Cancel first asks for confirmation; only the positive button cancels on the stub,
        // setting its status to 0.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertEquals("我们的小伙伴正在全力赶过来，您确定要取消吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil("the cancel", () -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, stubOrder().get("status").getAsInt());
        bookedOrder = null;
        assertEquals(View.GONE, main.activity.findViewById(R.id.map_guide_trip_view).getVisibility());
        assertEquals(View.VISIBLE, main.activity.findViewById(R.id.btn_book_guide).getVisibility());
        // back to the nearby guides
        waitUntil("nearby guides again", () -> positions().equals(sorted(LI_MING, WANG_FANG)));
    }

    @Test
    public void orderStartAndGuideLocationPushesReachTheMap() throws Exception {
        main = MainScreen.openInBeijing();
        waitUntil("nearby guides", () -> main.markers().size() == 2);
        book();

        // the guide starts the trip in the guide's app: the server marks it and pushes orderstart
        StubServer.control("/stub/order/start?orderid=" + bookedOrder);
        // The orderstart push carries its own pay info, two people and two insured, and the charge
        // box follows it rather than the one-person booking, reading 2人 twice; the order state
        // becomes 2.
        push("orderstart", "{\"orderid\":\"" + bookedOrder + "\",\"datetime\":\"" + stubOrder().get("datetime").getAsString()
                + "\",\"payinfo\":{\"hourpay\":3000,\"peoplecnt\":2,\"safetycnt\":2,\"safetypay\":500}}");
        View charge = main.activity.findViewById(R.id.map_charge_box);
        waitUntil("the charge box", () -> charge.getVisibility() == View.VISIBLE);
        assertEquals(2, OrderState.getIntance().getOrderState());
        assertEquals("行程明细：本行程一共2人;2人买保险", text(R.id.tv_condition));

        // the guide walks north: the booked guide's marker follows and the trip line is drawn
        push("guidelocationupdate", "{\"guidephone\":\"13900000001\",\"latitude\":\"39.9263\",\"longtitude\":\"116.3972\"}");
        // After the location push only the booked guide's marker remains, now at the pushed point,
        // and the trip line runs from the start position to it.
        waitUntil("the guide's new place", () -> positions().equals(sorted(new LatLng(39.9263, 116.3972))));
        List<LatLng> line = null;
        // The last Polyline among the map's overlays is taken as the trip line.
        for (Overlay overlay : main.map().overlays) {
            if (overlay instanceof Polyline) line = ((Polyline) overlay).getPoints();
        }
        assertNotNull("a trip line", line);
        assertEquals(2, line.size());
        assertEquals(LI_MING.latitude, line.get(0).latitude, 1e-9);
        assertEquals(39.9263, line.get(1).latitude, 1e-9);

        // Ending the order on the stub frees the guide, so tearDown has nothing left to cancel.
        StubServer.control("/stub/order/end?orderid=" + bookedOrder + "&duration=60");
        bookedOrder = null;
    }

    @Test
    public void quickOptionsOpenTheEstimateForTheTypeAndTheCoupons() throws Exception {
        main = MainScreen.openInBeijing();
        waitUntil("the type's slider", () -> main.activity.findViewById(R.id.choose_guide_type).getVisibility() == View.VISIBLE);
        main.activity.findViewById(R.id.btn_book_guide).performClick();
        // Each quick option is a view inside the latest dialog; the pay estimate receives the
        // chosen type 1 and the list of all three type tags.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_evaluate).performClick();
        Intent estimate = nextStarted();
        assertEquals(PayEstimateActivity.class.getName(), estimate.getComponent().getClassName());
        assertEquals(1, estimate.getIntExtra("guideType", 0));
        assertEquals(3, ((List<?>) estimate.getSerializableExtra("tagInfo")).size());

        // The dialog is opened again for the second option.
        main.activity.findViewById(R.id.btn_book_guide).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_my_coupon).performClick();
        assertEquals(MyCouponListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void orderCancelAndOrderEndPushesReachTheMapAndThePayScreen() throws Exception {
        main = MainScreen.openInBeijing();
        waitUntil("nearby guides", () -> main.markers().size() == 2);
        book();
        // the guide cancels in the guide's app
        StubServer.control("/stub/order/cancel?orderid=" + bookedOrder);
        // A guide-side cancel reaches the map through the ordercancel push, which hides the booked
        // view and brings back the book button.
        push("ordercancel", "{\"orderid\":\"" + bookedOrder + "\"}");
        waitUntil("the cancel", () -> "抱歉，导游不得已取消了订单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.activity.findViewById(R.id.map_guide_trip_view).getVisibility());
        assertEquals(View.VISIBLE, main.activity.findViewById(R.id.btn_book_guide).getVisibility());

        book();
        StubServer.control("/stub/order/start?orderid=" + bookedOrder);
        StubServer.control("/stub/order/end?orderid=" + bookedOrder + "&duration=3600");
        JsonObject ended = stubOrder();
        // The orderend push carries the stub's money: 3600 s is one hour, 3000 + 500 = 3500, shown
        // on the pay screen as 35.00元.
        push("orderend", "{\"amount\":" + ended.get("money").getAsInt() + ",\"order\":{\"orderid\":\"" + bookedOrder
                + "\",\"guidephone\":\"13900000001\",\"datetime\":\"" + ended.get("datetime").getAsString()
                + "\",\"description\":\"北京 全民叮叮服务\",\"duration\":3600,\"safetypay\":500,\"servicepay\":3000,"
                + "\"extrapay\":0,\"coupon\":[]}}");
        Intent pay = nextStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(bookedOrder, pay.getStringExtra("order_id"));
        bookedOrder = null;
        PayActivity payActivity = org.robolectric.Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        assertEquals("35.00元", ((TextView) payActivity.findViewById(R.id.tv_amount_fragment_pay)).getText().toString());
    }

    @Test
    public void bookingATypeNoGuideNearbyHasSaysSoAndBooksNothing() throws Exception {
        main = MainScreen.openInBeijing();
        waitUntil("nearby guides", () -> main.markers().size() == 2);
        waitUntil("three types", () -> ((ViewGroup) main.activity.findViewById(R.id.slide_point_container)).getChildCount() == 3);
        // 商务导游: 北京's only one (张伟) is offline
        ViewGroup points = (ViewGroup) main.activity.findViewById(R.id.slide_point_container);
        ((ViewGroup) points.getChildAt(2)).getChildAt(0).performClick();
        // The third slider point chooses 商务导游, whose only Beijing guide is offline, so the map
        // ends with no markers.
        waitUntil("no type 3 guide", () -> main.markers().isEmpty());

        main.activity.findViewById(R.id.btn_book_guide).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("导游类型：商务导游", ((TextView) options.findViewById(R.id.tv_guide_type)).getText().toString());
        options.findViewById(R.id.btn_recommend_guide).performClick();
        // The recommendation finds no guide: a toast says so, the book button stays and the order
        // state stays at -1.
        waitUntil("the answer", () -> "不好意思，附近没有导游！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.activity.findViewById(R.id.map_guide_trip_view).getVisibility());
        assertEquals(View.VISIBLE, main.activity.findViewById(R.id.btn_book_guide).getVisibility());
        assertEquals(-1, OrderState.getIntance().getOrderState());
    }

    @Test
    public void bookingAGuideFromThePersonCentreGivesTheBookedViewOnTheMapTab() throws Exception {
        main = MainScreen.openInBeijing();
        waitUntil("nearby guides", () -> main.markers().size() == 2);
        GuideDetailParams params = new GuideDetailParams();
        params.setPhone(SettingUtil.getUserId(main.activity));
        params.setGuidephone("13900000002");
        // The guide's details come from a real API call against the stub, as the person centre
        // would hold them.
        GuideDetailResponseDataGuideInfo guide = call(Api.GET_GUIDE_DETAIL, params, GuideDetailResponse.class)
                .getData().getGuide();

        // the person centre's book button (GuideHeadView) sends this and closes its page
        Intent intent = new Intent(MainActivityNew.BOOK_GUIDE_FROM_PERSON_CENTER_ACTION);
        intent.putExtra("data", guide);
        // The broadcast carries the guide in its data extra; the main screen books that guide
        // without the quick options and shows the booked view.
        main.activity.sendBroadcast(intent);

        View booked = main.activity.findViewById(R.id.map_guide_trip_view);
        waitUntil("the booked view", () -> booked.getVisibility() == View.VISIBLE);
        bookedOrder = SettingUtil.getOrderId(main.activity);
        assertEquals("王芳", ((TextView) booked.findViewById(R.id.guide_name)).getText().toString());
        assertEquals("13900000002", stubOrder().get("guidephone").getAsString());
        assertEquals(sorted(WANG_FANG), positions());
    }

    @Test
    public void aRecommendedGuideWithAnEmptyPositionStillGivesTheBookedView() throws Exception {
        main = MainScreen.openInBeijing();
        waitUntil("nearby guides", () -> main.markers().size() == 2);
        // the recommend reply names the guide, but the guide's position is still empty
        GuideRecommendResponse reply = new Gson().fromJson("{\"code\":0,\"data\":{\"orderid\":\"no-position\",\"guide\":"
                + "{\"phone\":\"13900000001\",\"name\":\"李明\",\"latitude\":\"\",\"longtitude\":\"\"}}}",
                GuideRecommendResponse.class);
        // onGetRecommendGuide is called directly with a reply whose guide has empty latitude and
        // longitude; it returns true and shows the booked view at once, so no wait is needed.
        assertTrue(((BaiduMapView) main.activity.findViewById(R.id.baidu_map)).onGetRecommendGuide(reply));

        View booked = main.activity.findViewById(R.id.map_guide_trip_view);
        assertEquals(View.VISIBLE, booked.getVisibility());
        assertEquals("李明", ((TextView) booked.findViewById(R.id.guide_name)).getText().toString());
        assertEquals(View.GONE, main.activity.findViewById(R.id.btn_book_guide).getVisibility());
    }

    @Test
    public void theRunningChargeShowsItsAmountOnADeviceWritingDecimalsWithAComma() throws Exception {
        Locale before = Locale.getDefault();
        // A German default locale writes decimals with a comma; the pattern accepts either
        // separator and needs one decimal digit in both the amount and the hours.
        Locale.setDefault(Locale.GERMANY);
        try {
            main = MainScreen.openInBeijing();
            waitUntil("nearby guides", () -> main.markers().size() == 2);
            book();
            StubServer.control("/stub/order/start?orderid=" + bookedOrder);
            waitUntil("the running charge", () -> text(R.id.tv_charge).startsWith("合计:"));
            assertTrue(text(R.id.tv_charge), text(R.id.tv_charge).matches("合计:\\d+[,.]\\d元\\s用时:\\d+[,.]\\d小时"));
        } finally {
            // The default locale is shared by the whole process, so it is restored even when the
            // test fails.
            Locale.setDefault(before);
        }
    }

    /** The book button, the quick options (sex "不限"), recommend: waits for the booked view. */
    private List<String> slideTexts() {
        // Reads the slider's type names in on-screen order, one TextView per child of
        // slide_text_container.
        ViewGroup texts = (ViewGroup) main.activity.findViewById(R.id.slide_text_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < texts.getChildCount(); i++) {
            names.add(((TextView) texts.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private void book() throws Exception {
        // Besides the booked view, this keeps the order id the app saved in its settings, which
        // tearDown cancels unless a test clears it.
        main.activity.findViewById(R.id.btn_book_guide).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        assertEquals("导游性别：不限", ((TextView) options.findViewById(R.id.tv_guide_sex)).getText().toString());
        options.findViewById(R.id.btn_recommend_guide).performClick();
        assertFalse(options.isShowing());
        View booked = main.activity.findViewById(R.id.map_guide_trip_view);
        waitUntil("the booked view", () -> booked.getVisibility() == View.VISIBLE);
        bookedOrder = SettingUtil.getOrderId(main.activity);
        assertNotNull(bookedOrder);
    }

    private void push(String title, String content) {
        // Builds the broadcast the push receiver takes: the title names the message type and the
        // content is its JSON, and the package limit keeps the broadcast inside the app.
        Intent intent = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    private JsonObject stubOrder() {
        // Asks the stub's control endpoint for the booked order; the order object holds status,
        // guidephone, datetime and money.
        return control("/stub/order?orderid=" + bookedOrder).getAsJsonObject("order");
    }

    private String text(int id) {
        return ((TextView) main.activity.findViewById(id)).getText().toString();
    }

    /** The markers' places, as text, in order of latitude. */
    private List<String> positions() {
        // Collects the markers' positions and hands them to sorted.
        List<LatLng> list = new ArrayList<>();
        for (Marker marker : main.markers()) list.add(marker.getPosition());
        return sorted(list.toArray(new LatLng[0]));
    }

    /**
     * Sorts a copy of the points by latitude and turns each into its toString text, so two lists
     * are equal when they hold the same points in any order; List.sort is stable, so equal
     * latitudes keep their given order.
     */
    private static List<String> sorted(LatLng... points) {
        List<LatLng> list = new ArrayList<>();
        Collections.addAll(list, points);
        list.sort((a, b) -> Double.compare(a.latitude, b.latitude));
        List<String> text = new ArrayList<>();
        for (LatLng point : list) text.add(point.toString());
        return text;
    }

    /** Whether the marker at the point shows the picture the stub serves under that name. */
    private boolean iconOf(LatLng at, String file) throws Exception {
        Bitmap expected;
        // The expected picture is fetched from the stub on every call; the port comes from the
        // stub.http.port system property, 18080 if unset.
        try (InputStream in = new URL("http://127.0.0.1:" + Integer.getInteger("stub.http.port", 18080) + "/files/" + file).openStream()) {
            expected = BitmapFactory.decodeStream(in);
        }
        for (Marker marker : main.markers()) {
            // Only a marker at exactly that latitude and longitude counts; with none, or with no
            // icon yet, the result is false and the caller's waitUntil keeps polling.
            if (marker.getPosition().latitude == at.latitude && marker.getPosition().longitude == at.longitude) {
                return marker.getIcon() != null && marker.getIcon().getBitmap().sameAs(expected);
            }
        }
        return false;
    }
}
