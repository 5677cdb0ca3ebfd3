/*
 * Menu of four filter buttons (type, sex, sort, filter), each with a label, an arrow image and an
 * indicator view. A tap first notifies the MenuItemClick listener, then toggles that button's
 * indicator with switchTab and its highlight with setSelectPreference. Tapping the same button
 * twice turns it off again, and tapping another moves the selection. Both helpers clear all four
 * buttons before marking one, so at most one is selected. reset clears the selection from outside
 * without notifying anyone.
 */
package top.talvenia.tourist.filter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.xview.BindClick;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.NoProguard;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.select_menu_bar_layout)
public class SelectMenuBar extends LinearLayout implements NoProguard {
    
    @Find(R.id.guide_type)
    private TextView mGuideType;
    
    @Find(R.id.guide_type_image)
    private ImageView mGuideTypeImage;
    
    @Find(R.id.guide_sex)
    private TextView mGuideSex;
    
    @Find(R.id.guide_sex_image)
    private ImageView mGuideSexImage;
    
    @Find(R.id.guide_sort)
    private TextView mGuideSort;
    
    @Find(R.id.guide_sort_image)
    private ImageView mGuideSortImage;
    
    @Find(R.id.guide_filter)
    private TextView mGuideFilter;
    
    @Find(R.id.guide_filter_image)
    private ImageView mGuideFilterImage;
    
    @Find(R.id.tab_one)
    private View mTabOne;
    
    @Find(R.id.tab_two)
    private View mTabTwo;
    
    @Find(R.id.tab_three)
    private View mTabThree;
    
    @Find(R.id.tab_four)
    private View mTabFour;
    
    /**
     * Set through setMenuItemClickListener; while it is null every tap is ignored, including the
     * visual toggles.
     */
    private MenuItemClick mMenuItemClick;
    
    /**
     * The index passed to switchTab and the code passed to setSelectPreference differ per button:
     * type uses 0 and 1, sex 1 and 3, sort 2 and 2, filter 3 and 4.
     */
    @BindClick(R.id.guide_type)
    private void guideTypeClick(View v) {
        if (mMenuItemClick != null) {
            mMenuItemClick.typeClick();
            switchTab(0);
            setSelectPreference(1);
        }
    }
    
    @BindClick(R.id.guide_sex)
    private void guideSexClick(View v) {
        if (mMenuItemClick != null) {
            mMenuItemClick.sexClick();
            switchTab(1);
            setSelectPreference(3);
        }
    }
    
    @BindClick(R.id.guide_sort)
    private void guideSortClick(View v) {
        if (mMenuItemClick != null) {
            mMenuItemClick.sortClick();
            switchTab(2);
            setSelectPreference(2);
        }
    }
    
    @BindClick(R.id.guide_filter)
    private void guideFilterClick(View v) {
        if (mMenuItemClick != null) {
            mMenuItemClick.filterClick();
            switchTab(3);
            setSelectPreference(4);
        }
    }
    
    /**
     * Called before any indicator is shown so that at most one of the four is visible.
     */
    private void allInvisible() {
        mTabOne.setVisibility(INVISIBLE);
        mTabTwo.setVisibility(INVISIBLE);
        mTabThree.setVisibility(INVISIBLE);
        mTabFour.setVisibility(INVISIBLE);
    }
    
    /**
     * Index 0 to 3 selects tab one to four. If that tab is already visible, all four end hidden;
     * otherwise all are hidden and that tab alone is shown. Any other index changes nothing.
     */
    private void switchTab(int index) {
        switch (index) {
            case 0:
                if (mTabOne.getVisibility() == VISIBLE) {
                    allInvisible();
                    mTabOne.setVisibility(INVISIBLE);
                } else {
                    allInvisible();
                    mTabOne.setVisibility(VISIBLE);
                }
                break;
            case 2:
                if (mTabThree.getVisibility() == VISIBLE) {
                    allInvisible();
                    mTabThree.setVisibility(INVISIBLE);
                } else {
                    allInvisible();
                    mTabThree.setVisibility(VISIBLE);
                }
                
                break;
            case 1:
                if (mTabTwo.getVisibility() == VISIBLE) {
                    allInvisible();
                    mTabTwo.setVisibility(INVISIBLE);
                } else {
                    allInvisible();
                    mTabTwo.setVisibility(VISIBLE);
                }
                break;
            case 3:
                if (mTabFour.getVisibility() == VISIBLE) {
                    allInvisible();
                    mTabFour.setVisibility(INVISIBLE);
                } else {
                    allInvisible();
                    mTabFour.setVisibility(VISIBLE);
                }
                break;
        }
    }
    
    public SelectMenuBar(Context context) {
        super(context);
        initView();
    }
    
    public SelectMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    public SelectMenuBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    /**
     * bindClick is given the view returned by inflation, so inflation has to come first.
     */
    private void initView() {
        View v = XView.inflaterView(this, SelectMenuBar.class);
        XView.bindClick(v, this, SelectMenuBar.class);
    }
    
    /**
     * Puts all four buttons back to the unselected colour and the down arrow; one Drawable
     * instance is shared by all four images.
     */
    private void resetItemPreference() {
        int color = getResources().getColor(R.color.color_two);
        Drawable drawable = getResources().getDrawable(R.drawable.down_arrow);
        mGuideType.setTextColor(color);
        mGuideTypeImage.setImageDrawable(drawable);
        mGuideSex.setTextColor(color);
        mGuideSexImage.setImageDrawable(drawable);
        mGuideSort.setTextColor(color);
        mGuideSortImage.setImageDrawable(drawable);
        mGuideFilter.setTextColor(color);
        mGuideFilterImage.setImageDrawable(drawable);
    }
    
    /**
     * Selection is read back from the label's current text colour rather than kept in a field. If
     * the button already has the select colour, it is cleared along with the rest; otherwise all
     * are reset and it alone gets the select colour and up arrow. Codes are 1 type, 2 sort, 3 sex
     * and 4 filter, and other codes do nothing.
     */
    private void setSelectPreference(int type) {
        int selectColor = getResources().getColor(R.color.color_seven);
        Drawable selectImage = getResources().getDrawable(R.drawable.up_arrow);
        switch (type) {
            case 1:
                if (mGuideType.getCurrentTextColor() != selectColor) {
                    resetItemPreference();
                    mGuideType.setTextColor(selectColor);
                    mGuideTypeImage.setImageDrawable(selectImage);
                } else {
                    resetItemPreference();
                }
                break;
            case 2:
                if (mGuideSort.getCurrentTextColor() != selectColor) {
                    resetItemPreference();
                    mGuideSort.setTextColor(selectColor);
                    mGuideSortImage.setImageDrawable(selectImage);
                } else {
                    resetItemPreference();
                }
                break;
            case 3:
                if (mGuideSex.getCurrentTextColor() != selectColor) {
                    resetItemPreference();
                    mGuideSex.setTextColor(selectColor);
                    mGuideSexImage.setImageDrawable(selectImage);
                } else {
                    resetItemPreference();
                }
                break;
            case 4:
                if (mGuideFilter.getCurrentTextColor() != selectColor) {
                    resetItemPreference();
                    mGuideFilter.setTextColor(selectColor);
                    mGuideFilterImage.setImageDrawable(selectImage);
                } else {
                    resetItemPreference();
                }
                break;
        }
    }
    
    /**
     * Clears highlights and indicators without calling the listener.
     */
    public void reset() {
        resetItemPreference();
        allInvisible();
    }
    
    public void setMenuItemClickListener(MenuItemClick clickListener) {
        mMenuItemClick = clickListener;
    }
    
    /**
     * One callback per button, each called before the bar toggles that button's indicator and
     * highlight.
     */
    public interface MenuItemClick {
        void typeClick();
        void sortClick();
        void sexClick();
        void filterClick();
    }
}
