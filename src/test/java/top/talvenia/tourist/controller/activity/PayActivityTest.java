/*
 * Tests PayActivity on orders made by EndedOrder, whose stubOrder() gives the stub's current JSON
 * for the order. The sum due is the order money less the sum of its coupon discounts, with 1 cent
 * as the floor, and each test reads the charge the stub recorded after the pay tap.
 * waitForPaymentStart and playPayment take the started intent through the manifest alias into
 * PaymentActivity and hand its result back, so the screen's handling of paid and unpaid answers
 * can be checked. tearDown resets the static PaymentActivity.payOnce.
 */
package top.talvenia.tourist.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.idle;
import static top.talvenia.tourist.StubSession.waitUntil;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pingplusplus.android.PaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import top.talvenia.tourist.R;
import top.talvenia.tourist.evaluate.EvaluateActivity;

/**
 * The pay screen on an order the stub ended: the amount less the coupons, the charge from the stub, the Ping++
 * stand-in reached through the manifest's alias, and what its answer leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @After
    public void tearDown() {
        // payOnce is static, so a test that set it to true would otherwise turn the next test's
        // payment into a paid one.
        PaymentActivity.payOnce = false;
    }

    @Test
    public void endedOrderShowsAmountLessCouponsAndUnpaidAnswerShowsDialog() throws Exception {
        // Two hours of guiding, so the money is more than the new user's coupons and due stays
        // above the floor.
        EndedOrder order = EndedOrder.create(2 * 3600);
        JsonObject stub = order.stubOrder().getAsJsonObject("order");
        int money = stub.get("money").getAsInt();
        int discount = 0;
        for (JsonElement c : stub.getAsJsonArray("coupon")) discount += c.getAsJsonObject().get("discount").getAsInt();
        assertTrue("the new user's coupons go with the order", discount > 0);
        // All sums are in cents. For example, money 1500 with discounts 500 and 300 gives due 700,
        // which shows as 7.00. Discounts that add up past money give 1, which shows as 0.01.
        int due = Math.max(1, money - discount);

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, order.payIntent()).setup().get();
        // The amount line shows the full money before coupons.
        assertEquals(yuan(money) + "元", text(pay, R.id.tv_amount_fragment_pay));
        for (JsonElement c : stub.getAsJsonArray("coupon")) {
            JsonObject coupon = c.getAsJsonObject();
            // A coupon of type 0 is shown in the red packet field and any other type in the coupon
            // field, each as a negative sum in yuan.
            int shown = coupon.get("type").getAsInt() == 0 ? R.id.tv_coupon_red_package_fragment_pay : R.id.tv_coupon_fragment_pay;
            assertEquals("-" + yuan(coupon.get("discount").getAsInt()) + "元", text(pay, shown));
        }
        Button btnPay = (Button) pay.findViewById(R.id.btnPay);
        assertEquals("确认支付" + yuan(due) + "元", btnPay.getText().toString());

        pay.findViewById(R.id.rb_pay_wechat).performClick();
        btnPay.performClick();
        // The pay tap sends a charge request, and the app then starts the payment activity for a
        // result.
        ShadowActivity.IntentForResult started = waitForPaymentStart(pay);

        JsonArray charges = order.stubOrder().getAsJsonArray("charges");
        // The last charge in the array is the one this tap created.
        JsonObject charge = charges.get(charges.size() - 1).getAsJsonObject();
        assertEquals("wx", charge.get("channel").getAsString());
        assertEquals(due, charge.get("amount").getAsInt());

        playPayment(pay, started);
        // With payOnce false the payment activity answers as unpaid. The screen must then show the
        // must-pay dialog, stay open, start no evaluation, and leave the stub order unpaid.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("检测到支付取消，请务必完成支付。", shadowOf(dialog).getMessage().toString());
        assertFalse(pay.isFinishing());
        assertNull(started(pay, EvaluateActivity.class));
        assertFalse(order.stubOrder().get("paid").getAsBoolean());
    }

    @Test
    public void paidAnswerOpensEvaluateScreen() throws Exception {
        EndedOrder order = EndedOrder.create(3600);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, order.payIntent()).setup().get();

        pay.findViewById(R.id.rd_pay_alipay).performClick();
        pay.findViewById(R.id.btnPay).performClick();
        ShadowActivity.IntentForResult started = waitForPaymentStart(pay);
        JsonArray charges = order.stubOrder().getAsJsonArray("charges");
        assertEquals("alipay", charges.get(charges.size() - 1).getAsJsonObject().get("channel").getAsString());

        // Set before playPayment, so the payment activity built there answers as paid.
        PaymentActivity.payOnce = true;
        playPayment(pay, started);
        // A paid answer opens EvaluateActivity with the order id in the order_id extra and
        // finishes the pay screen.
        Intent next = started(pay, EvaluateActivity.class);
        assertNotNull(next);
        assertEquals(order.orderId, next.getStringExtra("order_id"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void couponsCoveringTheAmountLeaveTheStartingPrice() throws Exception {
        // 60 s at the cheapest tag costs less than the new user's red packet and coupon together
        EndedOrder order = EndedOrder.create(60);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, order.payIntent()).setup().get();
        assertEquals("您仅需支付起步价0.01元", ((Button) pay.findViewById(R.id.btnPay)).getText().toString());

        pay.findViewById(R.id.btnPay).performClick();
        waitForPaymentStart(pay);
        JsonArray charges = order.stubOrder().getAsJsonArray("charges");
        // The charge sent is the 1-cent floor.
        assertEquals(1, charges.get(charges.size() - 1).getAsJsonObject().get("amount").getAsInt());
    }

    /** Waits for the app to start the Ping++ alias for a result, and checks the manifest resolves it. */
    static ShadowActivity.IntentForResult waitForPaymentStart(PayActivity pay) throws Exception {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the intent it found.
        // getNextStartedActivityForResult removes what it returns, so the value must be kept from
        // that same call.
        waitUntil("the payment start", () -> (started[0] = shadowOf(pay).getNextStartedActivityForResult()) != null);
        Intent intent = started[0].intent;
        // The app starts the alias class by name. The resolve check below shows that the manifest
        // routes that alias to PaymentActivity.
        assertEquals("top.talvenia.tourist.wxapi.WXPayEntryActivity", intent.getComponent().getClassName());
        assertNotNull(intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(target);
        assertEquals(PaymentActivity.class.getName(), target.activityInfo.targetActivity);
        return started[0];
    }

    /** Runs the Ping++ stand-in as Android would for the alias, and hands its result back. */
    static void playPayment(PayActivity pay, ShadowActivity.IntentForResult started) throws Exception {
        // Setup runs the payment activity's lifecycle, and it must already be finishing with its
        // result set.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        assertTrue(payment.isFinishing());
        // The payment's result code and intent are handed to the pay screen, and idle then runs
        // the work that follows, such as the dialog or the next screen.
        shadowOf(pay).receiveResult(started.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        idle();
    }

    /** The intent the screen started for that activity, if any. */
    private static Intent started(PayActivity pay, Class<?> activity) {
        // Each call removes one started intent, so intents before the match are thrown away and
        // later calls will not see them. Returns null when no intent names the class.
        for (Intent i; (i = shadowOf(pay).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private static String text(PayActivity pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    private static String yuan(int cents) {
        // Turns cents into yuan with two decimals, for example 700 becomes "7.00".
        return String.format("%.2f", cents / 100.0f);
    }
}
