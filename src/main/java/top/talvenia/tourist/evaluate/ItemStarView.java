/*
 * Shows a row of five stars and lets the user pick a rating by tapping one. A score set through
 * setData and a tap handled by onClick both end in showStar, which darkens all five stars and then
 * lights the first N through a chain of light methods. Only taps update mRate, so getRating
 * reports the last tapped star and not a score passed to setData.
 */
package top.talvenia.tourist.evaluate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import top.talvenia.tourist.R;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.star_layout)
public class ItemStarView extends LinearLayout implements View.OnClickListener {

    @Find(R.id.star_one)
    private ImageView mStarOne;
    @Find(R.id.star_two)
    private ImageView mStarTwo;
    @Find(R.id.star_thr)
    private ImageView mStarThr;
    @Find(R.id.star_four)
    private ImageView mStarFour;
    @Find(R.id.star_five)
    private ImageView mStarFive;

    /**
     * Stays zero until the first tap on a star, because setData never writes it.
     */
    private int mRate = 0;

    public ItemStarView(Context context) {
        super(context);
        init();
    }

    public ItemStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        XView.inflaterView(this, ItemStarView.class);
        mStarOne.setOnClickListener(this);
        mStarTwo.setOnClickListener(this);
        mStarThr.setOnClickListener(this);
        mStarFour.setOnClickListener(this);
        mStarFive.setOnClickListener(this);
    }

    /**
     * The cast truncates, so 3.7 shows three stars and 0.9 shows none.
     */
    public void setData(float score) {
        showStar((int) score);
    }

    /**
     * Every star is reset to dark before any is lit, so going from 4 to 2 dims stars three and
     * four. A value outside 1 to 5 matches no case and leaves all five stars dark.
     */
    private void showStar(int i) {
        starDark();
        switch (i) {
            case 1:
                lightOne();
                break;
            case 2:
                lightTwo();
                break;
            case 3:
                lightThree();
                break;
            case 4:
                lightFour();
                break;
            case 5:
                lightFive();
                break;
        }
    }

    private void starDark() {
        mStarOne.setImageDrawable(getDrawable(R.drawable.star_dark));
        mStarTwo.setImageDrawable(getDrawable(R.drawable.star_dark));
        mStarThr.setImageDrawable(getDrawable(R.drawable.star_dark));
        mStarFour.setImageDrawable(getDrawable(R.drawable.star_dark));
        mStarFive.setImageDrawable(getDrawable(R.drawable.star_dark));
    }

    private void lightOne() {
        mStarOne.setImageDrawable(getDrawable(R.drawable.star_light));
    }

    /**
     * Each light method calls the one below it, so lightThree lights stars one, two and three, and
     * the lit stars always run unbroken from the first.
     */
    private void lightTwo() {
        lightOne();
        mStarTwo.setImageDrawable(getDrawable(R.drawable.star_light));
    }

    private void lightThree() {
        lightTwo();
        mStarThr.setImageDrawable(getDrawable(R.drawable.star_light));
    }

    private void lightFour() {
        lightThree();
        mStarFour.setImageDrawable(getDrawable(R.drawable.star_light));
    }

    private void lightFive() {
        lightFour();
        mStarFive.setImageDrawable(getDrawable(R.drawable.star_light));
    }

    private Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    @Override
    public void onClick(View view) {
        // A click from a view whose id matches none of the five keeps the previous rating, which
        // is then drawn again.
        switch (view.getId()) {
            case R.id.star_one:
                mRate = 1;
                break;
            case R.id.star_two:
                mRate = 2;
                break;
            case R.id.star_thr:
                mRate =3;
                break;
            case R.id.star_four:
                mRate=4;
                break;
            case R.id.star_five:
                mRate=5;
                break;
        }

        showStar(mRate);
    }

    /**
     * Returns 0 if no star has been tapped yet.
     */
    public int getRating() {
        return mRate;
    }
}
