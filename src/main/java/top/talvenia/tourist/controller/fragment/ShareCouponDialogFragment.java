/*
 * Confirms and sends a share of an order's gift pack through WeChat. The order id comes from the
 * KEY_ORDER_ID argument and the user id from settings. The confirm button opens
 * ShareToFriendDialog, whose listener starts the pack request and records the chosen target in
 * mShareType. When the pack arrives, onGetSharePackCallback replaces the share title, text and
 * link and dispatches on mShareType. Only the two WeChat targets send a message; the QQ targets
 * show a notice.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.dialog.ShareToFriendDialog;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.GetSharePackParams;
import top.talvenia.tourist.model.api.response.GetSharePackResponse;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.utils.WechatUtil;

public class ShareCouponDialogFragment extends DialogFragment
        implements ShareToFriendDialog.ShareToFriendDialogListener {

    /**
     * const
     */
    public static final String KEY_ORDER_ID = "order_id";
    private static final String LOG_TAG = ShareCouponDialogFragment.class.getSimpleName();

    /**
     * view
     */
    private Button mBtnCancel;
    private Button mBtnEnsure;

    /**
     * var
     */
    private String mOrderId;
    private String mUserId;
    // 0: 微信好友, 1: 朋友圈, 2: QQ好友, 3: QQ空间
    private int mShareType = 0;

    /**
     * These defaults are overwritten by the pack fields before anything is sent, because sharing
     * only starts from the pack callback.
     */
    private String mShareTitle = "欢乐游邀您抢红包啦！";
    private String mShareContent = "优质导游，一呼即应";
    private String mShareUrl = "http://www.baidu.com";

    /**
     * wechat
     */
    private IWXAPI mWxApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed before the content view is set, as requestWindowFeature
        // requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_fragment_share_coupon, container, false);
        // WeChat is set up first so mWxApi exists before any button can trigger a share.
        initEnv();
        initData();
        initView(v);
        return v;
    }

    private void initData() {
        mUserId = SettingUtil.getUserId(getActivity());
        if (getArguments() != null && getArguments().get(KEY_ORDER_ID) != null) {
            mOrderId = (String) getArguments().get(KEY_ORDER_ID);
        } else {
            ToastUtil.showShortToast(getActivity(), "获取订单信息失败");
            // Dismissing does not stop onCreateView, so initView still wires the buttons on the
            // returned view.
            dismiss();
        }
    }

    private void initEnv() {
        initWechat();
    }

    private void initView(View v) {
        // Back presses and outside touches no longer close the dialog; only the Cancel button
        // dismisses it.
        setCancelable(false);
        mBtnCancel = (Button) v.findViewById(R.id.btnCancelDialogFragmentShare);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mBtnEnsure = (Button) v.findViewById(R.id.btnYesDialogFragmentShare);
        mBtnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareChooseDialog();
            }
        });
    }

    private void showShareChooseDialog() {
        ShareToFriendDialog dialog = new ShareToFriendDialog(getActivity(), this);
        dialog.show();
    }

    private void startShareCouponToFriends() {
        // Codes 0 and 1 send through WeChat to a chat or to the timeline; 2 and 3 only show a
        // notice; other values do nothing.
        switch (mShareType) {
            case 0:
                startShareCouponToWechat();
                break;

            case 1:
                startShareCouponToTimeLine();
                break;

            case 2:
                ToastUtil.showShortToast(getActivity(), "正在努力开发中");
                break;

            case 3:
                ToastUtil.showShortToast(getActivity(), "正在努力开发中");
                break;

            default:
                break;
        }
    }

    private void startShareCouponToTimeLine() {
        shareToWeChat(true);
    }

    private void startShareCouponToWechat() {
        shareToWeChat(false);
    }

    private void getShareCouponFromServer() {
        GetSharePackParams getSharePackParams = new GetSharePackParams();
        getSharePackParams.setPhone(mUserId);
        getSharePackParams.setOrder_id(mOrderId);
        HttpRequest.getInstance().executorAsyncRequest(
                getActivity(),
                Api.SHARE_PACK.url,
                getSharePackParams,
                new HttpCallBackIntercept<GetSharePackResponse>(getActivity(),
                        GetSharePackResponse.class) {
                    @Override
                    public void onSuccess(GetSharePackResponse obj) {
                        onGetSharePackCallback(obj);
                    }

                    @Override
                    public void onFail(Object obj) {
                        if (obj != null) {
                            ToastUtil.showShortToast(
                                    getActivity(),
                                    "获取礼包失败：" + obj.toString());
                        } else {
                            ToastUtil.showShortToast(
                                    getActivity(),
                                    "获取礼包失败，请检查网络");
                        }
                    }
                });
    }

    private void initWechat() {
        // The same app id is used both to create the API object and to register the app with
        // WeChat.
        mWxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void shareToWeChat(boolean isToTimeLine) {
        shareToWeChat(mShareTitle, mShareContent, mShareUrl, isToTimeLine);
    }

    private void shareToWeChat(String title, String content, String url, boolean isToTimeLine) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;

        // The launcher icon is decoded and converted to bytes to serve as the message thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.thumbData = WechatUtil.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // The flag selects the WeChat timeline scene or the chat (session) scene.
        req.scene = isToTimeLine ?
                SendMessageToWX.Req.WXSceneTimeline :
                SendMessageToWX.Req.WXSceneSession;
        mWxApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Produces a per-request id made of the type followed by the current time in milliseconds,
        // or the milliseconds alone when the type is null.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    public void onGetSharePackCallback(GetSharePackResponse getSharePackResponse) {
        LogU.d(LOG_TAG, "on response:get share pack");
        // 礼包返回前对话框已取消
        if (getActivity() == null) {
            return;
        }

        // A null reply shows the expired-pack toast. A non-zero code shows the code and message.
        // Code 0 without data shows the no-pack toast. Only code 0 with data triggers a share.
        if (getSharePackResponse != null) {
            if (getSharePackResponse.getCode() == 0) {
                if (getSharePackResponse.getData() != null) {
                    mShareTitle = getSharePackResponse.getData().getPack_title();
                    mShareContent = getSharePackResponse.getData().getPack_content();
                    mShareUrl = getSharePackResponse.getData().getPack_url();
                    startShareCouponToFriends();
                } else {
                    ToastUtil.showShortToast(getActivity(), "不好意思，没有礼包了，估计是姿势不对...");
                }
            } else {
                ToastUtil.showShortToast(
                        getActivity(),
                        "获取礼包失败，错误码："
                                + getSharePackResponse.getCode()
                                + ", 错误信息:"
                                + getSharePackResponse.getMsg());
            }
        } else {
            ToastUtil.showShortToast(
                    getActivity(),
                    "获取礼包失败，可能是无效或已过期");
        }
    }

    @Override
    public void onShareToFriendDialog(View v) {
        if (v != null) {
            // The request starts before mShareType is set, and the type is read only in the reply
            // path through onGetSharePackCallback. A null view starts nothing.
            getShareCouponFromServer();
            switch (v.getId()) {
                case R.id.ll_share_to_wechat:
                    mShareType = 0;
                    break;
                case R.id.ll_share_to_timeline:
                    mShareType = 1;
                    break;
                case R.id.ll_share_to_qq_friend:
                    mShareType = 2;
                    break;
                case R.id.ll_share_to_qzone:
                    mShareType = 3;
                    break;
            }
        }
    }
}
