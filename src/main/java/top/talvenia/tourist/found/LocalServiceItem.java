/*
 * Draws one grid cell for a local service. Every constructor builds the annotated layout through
 * XView and registers the cell as its own click listener. setData shows the service's icon and
 * name, and a tap opens the service URL in a web view, titled with the service name.
 */
package top.talvenia.tourist.found;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.WebViewActivity;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.local_service_item_layout)
public class LocalServiceItem extends LinearLayout implements View.OnClickListener {

    @Find(R.id.service_icon)
    private ImageView mServiceIcon;

    @Find(R.id.service_name)
    private TextView mServiceName;
    private ServiceResponse.Services mData;

    public LocalServiceItem(Context context) {
        super(context);
        initView();
    }

    public LocalServiceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LocalServiceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        XView.inflaterView(LocalServiceItem.this, LocalServiceItem.class);
        setOnClickListener(this);
    }

    /**
     * Keeps the service for onClick; a tap before any setData would dereference a null mData.
     */
    public void setData(ServiceResponse.Services data) {
        mData = data;
        // The third argument is passed as null.
        ImageUtil.loadImage(data.getIcon(),mServiceIcon,null);
        mServiceName.setText(data.getName());
    }

    @Override
    public void onClick(View view) {
        WebViewActivity.activityStart(getContext(), mData.getUrl(), mData.getName());
    }
}
