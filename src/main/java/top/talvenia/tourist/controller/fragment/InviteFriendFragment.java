/*
 * Lets the user share an app link to WeChat. The invite button opens ShareToFriendDialog, and the
 * dialog reports the tapped view back through onShareToFriendDialog. The two WeChat targets build
 * a webpage message and send it through the IWXAPI created in onCreateView. Any other target only
 * shows a toast.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.dialog.ShareToFriendDialog;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.utils.WechatUtil;

/**
 * 邀请好友：用分享对话框把应用分享到微信
 */
public class InviteFriendFragment extends Fragment
        implements ShareToFriendDialog.ShareToFriendDialogListener {

    /**
     * Filled from the app name in onCreateView.
     */
    private String mShareTitle;
    private String mShareContent = "优质导游，一呼即应";
    private String mShareUrl = "http://www.baidu.com";

    private IWXAPI mWxApi;

    public static Fragment newInstance() {
        return new InviteFriendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_invite_friend, container, false);
        mShareTitle = getString(R.string.app_name);
        // The API is created and registered here, before shareToWeChat can run, since the button
        // that leads to sharing only exists after this method.
        mWxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
        v.findViewById(R.id.btn_invite_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareToFriendDialog(getActivity(), InviteFriendFragment.this).show();
            }
        });
        return v;
    }

    @Override
    public void onShareToFriendDialog(View v) {
        // The session target sends to a chat and the timeline target to moments; any other view id
        // gets the toast.
        switch (v.getId()) {
            case R.id.ll_share_to_wechat:
                shareToWeChat(false);
                break;
            case R.id.ll_share_to_timeline:
                shareToWeChat(true);
                break;
            default:
                ToastUtil.showShortToast(getActivity(), "正在努力开发中");
                break;
        }
    }

    private void shareToWeChat(boolean isToTimeLine) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mShareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mShareTitle;
        msg.description = mShareContent;
        // The thumbnail comes from the launcher icon and is turned into bytes by
        // WechatUtil.bmpToByteArray.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.thumbData = WechatUtil.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction id, such as
        // webpage123456.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = isToTimeLine ?
                SendMessageToWX.Req.WXSceneTimeline :
                SendMessageToWX.Req.WXSceneSession;
        mWxApi.sendReq(req);
    }
}
