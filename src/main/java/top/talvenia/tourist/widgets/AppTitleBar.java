/*
 * Custom title bar with a centre title and left and right areas, each able to show text or an
 * image. Every constructor runs init. init inflates the layout named by @Inflater through XView,
 * binds the @BindClick methods, and reads TitleBar attributes to fill in the initial texts, images
 * and background, hiding parts with no value. Afterwards the setters switch an area between text
 * and image by toggling visibility. Clicks go to optional listeners; while a listener is null, its
 * clicks are ignored.
 */
package top.talvenia.tourist.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.xview.BindClick;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.NoProguard;
import top.talvenia.tourist.xview.XView;

/**
 * base Bar
 *
 */
@Inflater(R.layout.app_title_bar_layout)
public class AppTitleBar extends RelativeLayout implements NoProguard {

    /**
     * Receives the background colour from the attributes.
     */
    @Find(R.id.root)
    private View mRoot;

    @Find(R.id.title)
    private TextView mTitle;
    @Find(R.id.left_area_text)
    private TextView mTitleBarLeftText;
    @Find(R.id.right_area_text)
    private TextView mTitleBarRightText;


    @Find(R.id.left_area_image)
    private ImageView mTitleBarLeftImage;
    @Find(R.id.right_area_image)
    private ImageView mTitleBarRightImage;


    /**
     * Null until setBarClickListener; both side click handlers check it before calling.
     */
    private TitleBarClick mClickListener;
    private TitleCenterClickListener mCenterClickListener;

    /**
     * Bound to the left_area container, so a tap fires whether that area shows text or an image.
     */
    @BindClick(R.id.left_area)
    private void leftClick(View view){
        if(mClickListener != null){
            mClickListener.onLeftClick();
        }
    }

    @BindClick(R.id.right_area)
    private void rightClick(View view){
        if(mClickListener != null){
            mClickListener.onRightClick();
        }
    }

    /**
     * The title TextView itself is the tap target for the centre listener.
     */
    @BindClick(R.id.title)
    private void centerClick(View view){
        if (mCenterClickListener != null){
            mCenterClickListener.onTitleClick();
        }
    }

    /**
     * With null attrs, the attribute reads return their defaults, so the side texts and images are
     * hidden and the title is empty.
     */
    public AppTitleBar(Context context) {
        super(context);
        init(context, null);
    }

    public AppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AppTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The TypedArray is read by raw index, which the lint suppression allows. From the reads, 0 is
     * the left image, 1 the right image, 2 the left text, 3 the right text, 4 the title and 5 the
     * background. Reordering the TitleBar styleable would scramble this mapping.
     */
    @SuppressWarnings("ResourceType")
    private void init(Context context, AttributeSet attrs) {
        /*初始化View*/
        View root = XView.inflaterView(this, AppTitleBar.class);
        /*初始化事件*/
        if (root != null) {
            // init reads the @Find fields right after inflaterView, so they must be set by then.
            XView.bindClick(root, this, AppTitleBar.class);
        }
         /*属性解析初始化默认值*/
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // The title is set even when the attribute is missing; null then shows as empty text.
        String title = typedArray.getString(4);
        mTitle.setText(title);
        String leftText = typedArray.getString(2);
        // A missing or empty string hides the TextView instead of leaving a blank slot.
        if (leftText != null && !"".equals(leftText)) {
            mTitleBarLeftText.setText(leftText);
        }else{
            mTitleBarLeftText.setVisibility(GONE);//文字为空隐藏View
        }
        String rightText = typedArray.getString(3);
        if (rightText != null && !"".equals(rightText)) {
            mTitleBarRightText.setText(rightText);
        }else{
            mTitleBarRightText.setVisibility(GONE);//文字为空隐藏View
        }
        // 0 means no drawable was given, so the ImageView is hidden.
        int leftImage = typedArray.getResourceId(0, 0);
        if (leftImage == 0){
           mTitleBarLeftImage.setVisibility(GONE);//图片为空隐藏View
        }else{
            mTitleBarLeftImage.setImageDrawable(getResources().getDrawable(leftImage));
        }
        int rightImage = typedArray.getResourceId(1, 0);
        if (rightImage == 0) {
            mTitleBarRightImage.setVisibility(GONE);//图片为空隐藏View
        } else {
            mTitleBarRightImage.setImageDrawable(getResources().getDrawable(rightImage));
        }

        // Colour 0 (fully transparent) counts as unset and leaves the layout's own background.
        int bg = typedArray.getColor(5, 0);
        if (bg != 0){
            mRoot.setBackgroundColor(bg);
        }
         /*回收TypedArray  */
        typedArray.recycle();
    }



    /**
     * 设置右侧文字
     * @param resId
     */
    public void setRightText(int resId){
        // Resolves the string, then uses the String overload.
        setRightText(getResources().getString(resId));
    }

    /**
     * 设置右侧文字
     * @param text
     */
    public void setRightText(String text){
        // The image is hidden so the area shows only the text.
        mTitleBarRightImage.setVisibility(View.GONE);
        mTitleBarRightText.setVisibility(View.VISIBLE);
        mTitleBarRightText.setText(text);
    }

    /**
     * 设置左侧文字
     * @param resId
     */
    public void setLeftText(int resId){
        setLeftText(getResources().getString(resId));
    }

    /**
     * 设置左侧文字
     * @param text
     */
    public void setLeftText(String text){
        mTitleBarLeftImage.setVisibility(View.GONE);
        mTitleBarLeftText.setVisibility(View.VISIBLE);
        mTitleBarLeftText.setText(text);
    }

    /**
     * 设置左侧文字图片
     * @param text 文字
     * @param res 图片
     */
    public void setLeftText(String text, Drawable res){
        // Same as setLeftText(String), but also puts res to the right of the text when it is not
        // null.
        mTitleBarLeftImage.setVisibility(View.GONE);
        mTitleBarLeftText.setVisibility(View.VISIBLE);
        mTitleBarLeftText.setText(text);
        if (res != null){
            setDrawable(res);
        }
    }

    // 调整按钮位置和显示的图片大小
    private void setDrawable(Drawable res) {
        // Bounds are half the minimum size: a 48×48 drawable is drawn as 24×24.
        // setCompoundDrawables needs these bounds set, unlike the intrinsic-size variant.
        res.setBounds(0, 0, res.getMinimumWidth() / 2, res.getMinimumHeight() / 2);
        mTitleBarLeftText.setCompoundDrawables(null, null, res, null);
    }

    /**
     * 设置title
     * @param id
     */
    public void setTitle(int id) {
        setTitle(getResources().getString(id));
    }

    /**
     * 设置title
     * @param titleName
     */
    public void setTitle(String titleName) {
        mTitle.setText(titleName);
    }

    /**
     * 获取title
     * @return
     */
    public String getTitle(){
        return mTitle.getText().toString();
    }


    /**
     * 设置title图标
     * @param id
     */
    public void setTitleDrawable(int id) {
        // Same halving as setDrawable, placing the icon to the right of the title.
        Drawable res = getResources().getDrawable(id);
        res.setBounds(0, 0, res.getMinimumWidth() / 2, res.getMinimumHeight() / 2);
        mTitle.setCompoundDrawables(null, null, res, null);
    }

    /**
     * 设置右侧图片
     * @param id
     */
    public void setRightImage(int id) {
        // Mirror of setRightText: hides the text and shows only the image.
        mTitleBarRightText.setVisibility(View.GONE);
        mTitleBarRightImage.setVisibility(View.VISIBLE);
        Drawable rightImage = getResources().getDrawable(id);
        mTitleBarRightImage.setImageDrawable(rightImage);
    }

    /**
     * 设置左侧图片
     * @param id
     */
    public void setLeftImage(int id) {
        mTitleBarLeftText.setVisibility(View.GONE);
        mTitleBarLeftImage.setVisibility(View.VISIBLE);
        Drawable rightImage = getResources().getDrawable(id);
        mTitleBarLeftImage.setImageDrawable(rightImage);
    }


    /**
     * 点击事件callback判断触发点击事件
     * @param listener
     */
    public void setBarClickListener(TitleBarClick listener) {
        // Replaces any earlier listener; passing null turns the side clicks back into no-ops.
        mClickListener = listener;
    }

    public void setCenterClickListener(TitleCenterClickListener listener){
        mCenterClickListener = listener;
    }

    public interface TitleBarClick {
        void onLeftClick();

        void onRightClick();
    }

    public interface TitleCenterClickListener{
        void onTitleClick();
    }

}
