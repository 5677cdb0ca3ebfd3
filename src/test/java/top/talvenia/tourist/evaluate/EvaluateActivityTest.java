/*
 * Robolectric tests of the guide rating screen against the stub server, each on a fresh order the
 * stub ended, created in setUp. The screen shows a coupon-share dialog as soon as it opens, so
 * every test either cancels it first or drives it. Ratings are given through the screen's stars,
 * chips and submit button and checked on the stub's copy of the order. Shares to WeChat are
 * observed through the static IWXAPI.lastReq, which setUp clears so a test sees only its own
 * request; waitUntil is used wherever a result depends on a reply from the stub.
 */
package top.talvenia.tourist.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static top.talvenia.tourist.StubSession.call;
import static top.talvenia.tourist.StubSession.lastRequest;
import static top.talvenia.tourist.StubSession.waitUntil;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.EndedOrder;
import top.talvenia.tourist.controller.dialog.ShareToFriendDialog;
import top.talvenia.tourist.guidetrip.AdjustGridView;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.params.GetSharePackParams;
import top.talvenia.tourist.model.api.response.GetSharePackResponse;
import top.talvenia.tourist.model.api.response.GetSharePackResponseData;

/**
 * Rating the guide of an order the stub ended: stars, comment chips, submit to the stub; and the coupon-pack
 * share offered on the first showing.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateActivityTest {

    private EndedOrder order;
    private EvaluateActivity evaluate;

    @Before
    public void setUp() throws Exception {
        // Cleared here because the field is static and would otherwise carry a request from an
        // earlier test.
        IWXAPI.lastReq = null;
        order = EndedOrder.create(3600);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class)
                .putExtra("order_id", order.orderId);
        evaluate = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
        // the guide from the stub, and its comment chips
        waitUntil("the guide and its chips", () -> text(R.id.guide_name).length() > 0 && grid().getChildCount() > 0);
    }

    @Test
    public void fourStarsAndTwoChipsReachTheStubOrder() throws Exception {
        // The share dialog stands in front of the screen, so it is cancelled before rating.
        shareDialog().findViewById(R.id.btnCancelDialogFragmentShare).performClick();
        evaluate.findViewById(R.id.star_four).performClick();
        grid().getChildAt(0).performClick();
        grid().getChildAt(1).performClick();
        // The stub receives the selected chips' texts joined by single spaces, in grid order.
        String comments = chip(0) + " " + chip(1);

        evaluate.findViewById(R.id.submit_btn).performClick();
        // The screen closes once the stub has accepted the evaluation.
        waitUntil("the evaluation sent", () -> evaluate.isFinishing());
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        JsonObject stub = order.stubOrder().getAsJsonObject("order");
        // Four stars arrive as the score 4.0.
        assertEquals(4.0f, stub.get("guidescore").getAsFloat(), 0f);
        assertEquals(comments, stub.get("guidecomment").getAsString());
    }

    @Test
    public void fourthChipIsRefusedAndNoStarsNoSubmit() throws Exception {
        shareDialog().findViewById(R.id.btnCancelDialogFragmentShare).performClick();
        // Without a star rating the submit is refused with a toast and nothing is sent.
        evaluate.findViewById(R.id.submit_btn).performClick();
        assertEquals("请先给导游打星评价", ShadowToast.getTextOfLatestToast());

        // The fourth click, on chip 3, is refused since chips 0, 1 and 2 are already selected.
        for (int i = 0; i < 4; i++) {
            grid().getChildAt(i).performClick();
        }
        assertEquals("最多只能选择3个标签", ShadowToast.getTextOfLatestToast());
        // a chip unselected frees a place for another
        grid().getChildAt(2).performClick();
        // Chip 2 was cleared by the click above, so chip 3 is now taken and the selection is 0, 1
        // and 3, the comment expected below.
        grid().getChildAt(3).performClick();
        evaluate.findViewById(R.id.star_five).performClick();
        evaluate.findViewById(R.id.submit_btn).performClick();
        waitUntil("the evaluation sent", () -> evaluate.isFinishing());
        JsonObject stub = order.stubOrder().getAsJsonObject("order");
        assertEquals(5.0f, stub.get("guidescore").getAsFloat(), 0f);
        assertEquals(chip(0) + " " + chip(1) + " " + chip(3), stub.get("guidecomment").getAsString());
    }

    @Test
    public void shareHandsWechatTheStubPackAndQqOnlyToasts() throws Exception {
        // Asks the stub for the order's pack directly, to have the values the shared message must
        // carry.
        GetSharePackParams params = new GetSharePackParams();
        params.setPhone(order.phone);
        params.setOrder_id(order.orderId);
        GetSharePackResponseData pack =
                call(Api.SHARE_PACK, params, GetSharePackResponse.class).getData();

        Dialog share = shareDialog();
        // Yes opens the choice of targets, a ShareToFriendDialog.
        share.findViewById(R.id.btnYesDialogFragmentShare).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose instanceof ShareToFriendDialog);
        choose.findViewById(R.id.ll_share_to_wechat).performClick();
        // Picking WeChat closes the choice before the pack's reply arrives.
        assertFalse(choose.isShowing());
        waitUntil("the share to wechat", () -> IWXAPI.lastReq != null);
        SendMessageToWX.Req req = IWXAPI.lastReq;
        // Sent to a chat session, as a webpage whose URL, title and description are the pack's.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.transaction.startsWith("webpage"));
        assertEquals(pack.getPack_url(), req.message.mediaObject.webpageUrl);
        // The stub names the pack page after the order id.
        assertTrue(req.message.mediaObject.webpageUrl.endsWith("/files/pack_" + order.orderId + ".html"));
        assertEquals(pack.getPack_title(), req.message.title);
        assertEquals(pack.getPack_content(), req.message.description);

        // Both cleared so the QQ case below is judged only by what it does itself.
        IWXAPI.lastReq = null;
        ShadowToast.reset();
        share.findViewById(R.id.btnYesDialogFragmentShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_to_qq_friend).performClick();
        // QQ only shows this toast; the null below shows it sent nothing to WeChat.
        waitUntil("the toast", () -> "正在努力开发中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, IWXAPI.lastReq);
    }

    @Test
    public void packArrivingAfterTheShareDialogWasCancelledSharesNothing() throws Exception {
        Dialog share = shareDialog();
        share.findViewById(R.id.btnYesDialogFragmentShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_to_wechat).performClick();
        // Cancels the share dialog while the pack request is still under way.
        share.findViewById(R.id.btnCancelDialogFragmentShare).performClick();
        // the dialog is gone at once, as on a device, before the local stub's quick reply
        evaluate.getFragmentManager().executePendingTransactions();
        // Waits until the stub has received the pack request for this order, so its reply is on
        // the way.
        waitUntil("the pack asked for",
                () -> String.valueOf(lastRequest("/user/create_pack")).contains(order.orderId));
        // A further second of wall time lets that reply arrive and be handled; a share made after
        // the cancel would have set lastReq.
        long end = System.currentTimeMillis() + 1000;
        waitUntil("the pack's reply handled", () -> System.currentTimeMillis() > end);
        assertEquals(null, IWXAPI.lastReq);
    }

    /** The coupon-share dialog the screen shows on its first showing. */
    private Dialog shareDialog() {
        // Fails the test unless the latest dialog is showing and has the share's Yes button, which
        // tells it apart from the other dialogs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btnYesDialogFragmentShare));
        return dialog;
    }

    /**
     * The grid of comment chips, filled from the stub before any test runs.
     */
    private AdjustGridView grid() {
        return (AdjustGridView) evaluate.findViewById(R.id.tag_grid_view);
    }

    /**
     * Each chip is a TextView; its text is what the stub receives as part of the comment.
     */
    private String chip(int i) {
        return ((TextView) grid().getChildAt(i)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) evaluate.findViewById(id)).getText().toString();
    }
}
