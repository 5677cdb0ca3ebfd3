/*
 * A title bar view that inflates app_title_bar into itself and fills a left area, a title and a
 * right area from the TitleBar styled attributes. init hides each side text or image whose
 * attribute is empty or unset, and the setters make a side show only its text or only its image.
 * Taps on either area go to a single TitleBarClick listener, which may be left unset.
 */
package com.ralratix.testtalk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralratix.testtalk.R;

/**
 * 标题栏，左右两侧可显示文字或图片，中间显示标题
 */
public class AppTitleBar extends RelativeLayout {

    private ImageView mTitleBarLeftImage;
    private ImageView mTitleBarRightImage;
    private TextView mTitleBarLeftText;
    private TextView mTitleBarRightText;
    private TextView mTitle;
    private TitleBarClick mClickListener;
    private View mRoot;

    public AppTitleBar(Context context) {
        super(context);
        init(context,null);
    }

    public AppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public AppTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    /**
     * Shared by all three constructors; attrs is null when the bar is built from code.
     */
    private void init(Context context,AttributeSet attrs){
        View v = LayoutInflater.from(getContext()).inflate(R.layout.app_title_bar, this);

        mTitleBarLeftImage = (ImageView) v.findViewById(R.id.left_area_image);
        mTitleBarRightImage = (ImageView) v.findViewById(R.id.right_area_image);

        mTitleBarLeftText = (TextView) v.findViewById(R.id.left_area_text);
        mTitleBarRightText = (TextView) v.findViewById(R.id.right_area_text);

        mTitle = (TextView) v.findViewById(R.id.title);
        mRoot = v.findViewById(R.id.root);

        // The listener field is read at click time, so setBarClickListener may be called before or
        // after this runs.
        v.findViewById(R.id.left_area).setOnClickListener (new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener != null){
                    mClickListener.onLeftClick();
                }
            }
        });

        v.findViewById(R.id.right_area).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener != null){
                    mClickListener.onRightClick();
                }
            }
        });
        //读取TitleBar的自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);

        // Indexes are positions in the TitleBar styleable array as used below: 0 left image, 1
        // right image, 2 left text, 3 right text, 4 title, 5 background color.
        String title = typedArray.getString(4);
        mTitle.setText(title);

        String leftText = typedArray.getString(2);
        if(leftText != null && !"".equals(leftText)){
            mTitleBarLeftText.setText (leftText);
        }else{
            mTitleBarLeftText.setVisibility(GONE);
        }

        String rightText = typedArray.getString(3);
        if(rightText != null && !"".equals(rightText)){
            mTitleBarRightText.setText(rightText);
        }else{
            mTitleBarRightText.setVisibility(GONE);
        }

        // A resource id of 0 is treated as unset and hides the image.
        int leftImage = typedArray.getResourceId(0, 0);
        if(leftImage == 0){
            mTitleBarLeftImage.setVisibility(GONE);
        }else{
            mTitleBarLeftImage.setImageDrawable(getResources().getDrawable(leftImage));
        }

        int rightImage = typedArray.getResourceId (1, 0);
        if(rightImage == 0){
            mTitleBarRightImage.setVisibility (GONE);
        }else{
            mTitleBarRightImage.setImageDrawable (getResources().getDrawable(rightImage));
        }

        // A color of 0 is treated as unset, so the layout's own background stays.
        int bg = typedArray.getColor(5, 0);
        if(bg != 0){
            mRoot.setBackgroundColor(bg);
        }

        // The array must not be read after recycle.
        typedArray.recycle();
    }
    public void setRightText(int res){
        setRightText(getResources().getString(res));
    }
    /**
     * Hides the right image so the side shows only text; setRightImage does the reverse.
     */
    public void setRightText(String s){
        mTitleBarRightImage.setVisibility(GONE);
        mTitleBarRightText.setVisibility(VISIBLE);
        mTitleBarRightText.setText(s);
    }
    public void setLeftText(int res){
        setLeftText(getResources().getString(res));
    }
    public void setLeftText(String s){
        mTitleBarLeftImage.setVisibility(GONE);
        mTitleBarLeftText.setVisibility(VISIBLE);
        mTitleBarLeftText.setText(s);
    }
    /**
     * Like setLeftText, but a non-null drawable is also placed to the right of the text.
     */
    public void setLeftText(String s,Drawable drawable){
        mTitleBarLeftImage.setVisibility(GONE);
        mTitleBarLeftText.setVisibility(VISIBLE);
        mTitleBarLeftText.setText(s);
        if(drawable != null){
            setDrawable(drawable);
        }
    }
    private void setDrawable(Drawable drawable){
        // Bounds are half the drawable's minimum size, so a 48 by 48 icon is drawn at 24 by 24;
        // setCompoundDrawables uses these bounds as given.
        drawable.setBounds(0, 0, drawable.getMinimumWidth()/2, drawable.getMinimumHeight()/2);
        mTitleBarLeftText.setCompoundDrawables(null, null, drawable, null);
    }
    public void setTitle(int res){
        setTitle(getResources().getString(res));
    }
    public void setTitle(String s){
        mTitle.setText(s);
    }
    public void setRightImage(int res){
        mTitleBarRightText.setVisibility (GONE);

        mTitleBarRightImage.setVisibility(VISIBLE);
        mTitleBarRightImage.setImageDrawable (getResources ().getDrawable(res));
    }
    public void setLeftImage(int res){
        mTitleBarLeftText.setVisibility(GONE);

        mTitleBarLeftImage.setVisibility(VISIBLE);
        mTitleBarLeftImage.setImageDrawable(getResources().getDrawable(res));
    }
    /**
     * Passing null removes the listener, which the click handlers check for.
     */
    public void setBarClickListener(TitleBarClick clickListener){
        mClickListener = clickListener;
    }
    public interface TitleBarClick{
        void onLeftClick();
        void onRightClick();
    }
}
