package com.ralratix.testtalk.widget.chatrow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralratix.testtalk.R;
import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.ImageMessage;

import top.talvenia.tourist.utils.image.ImageUtil;

/**
 * 图片消息：自己发的显示本地图片，收到的显示小图，点击用系统的图片查看打开大图
 */
public class EaseChatRowImage extends EaseChatRow {

    private ImageView imageView;

    public EaseChatRowImage(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.type == IMMessage.TYPE_RECEIVED ?
                R.layout.ease_row_received_picture : R.layout.ease_row_sent_picture, this);
    }

    @Override
    protected void onFindViewById() {
        imageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    protected void onSetUpView() {
        ImageUtil.loadImage(getImageUrl(false), imageView, null);
        handleSendMessage();
    }

    /**
     * 自己发的图片用本地文件，收到的用服务器地址
     *
     * @param big true取大图
     */
    private String getImageUrl(boolean big) {
        if (!(message instanceof ImageMessage)) {
            return null;
        }
        ImageMessage image = (ImageMessage) message;
        if (!TextUtils.isEmpty(image.localImageUrl)) {
            return "file://" + image.localImageUrl;
        }
        return big ? image.bigImageUrl : image.smallImageUrl;
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
        String url = getImageUrl(true);
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "image/*");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
