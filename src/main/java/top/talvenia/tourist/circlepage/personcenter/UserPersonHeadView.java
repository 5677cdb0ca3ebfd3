/*
 * Header for the person-center list, showing a round avatar, a name and a star rating. Each
 * constructor inflates the layout through XView and makes the avatar clickable. setData fills the
 * views and keeps the picture URL, which a tap on the avatar sends to ImageScanActivity as a
 * one-item list.
 */
package top.talvenia.tourist.circlepage.personcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import top.talvenia.tourist.R;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.widgets.CircleImage;
import top.talvenia.tourist.widgets.ImageScanActivity;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.user_person_head)
public class UserPersonHeadView extends LinearLayout implements View.OnClickListener {

    @Find(R.id.head_pic)
    private CircleImage mHead;
    @Find(R.id.name)
    private TextView mName;
    @Find(R.id.star)
    private RatingBar mBar;


    private String mUrl;

    public UserPersonHeadView(Context context) {
        super(context);
        initView();
    }

    public UserPersonHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UserPersonHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        XView.inflaterView(this, UserPersonHeadView.class);
        mHead.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The viewer gets a single-item list with start index 0, so it opens on the avatar URL
        // last passed to setData.
        ArrayList<String>s = new ArrayList<>();
        s.add(mUrl);
        getContext().startActivity(ImageScanActivity.createIntent(getContext(), 0, s));
    }
    public void setData(String name ,float star ,String url){
        mName.setText(name);
        mBar.setRating(star);
        ImageUtil.loadHeadImage(url,mHead);
        mUrl = url;
    }
}
