/*
 * A title bar with two tabs and a city label. Tab clicks restyle the tabs and report index 0 or 1
 * to the registered TabClickListener. The city label opens a search screen for the current map
 * city. Each constructor calls initView, which hands the class to XView. XView inflates the layout
 * named in the class annotation and binds the methods marked with BindClick to their view ids.
 */
package top.talvenia.tourist.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.SearchActivity;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.xview.BindClick;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.NoProguard;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.first_page_title_layout)
public class FirstPageTitleBar extends LinearLayout implements NoProguard {

    @Find(R.id.first_tab)
    private TextView mFirstTab;
    @Find(R.id.second_tab)
    private TextView mSecondTab;

    @Find(R.id.city)
    private TextView mCity;
    @Find(R.id.city_arrow)
    private ImageView mCityArrow;

    private TabClickListener mTabClick;

    /**
     * Request code passed along when the city search screen is launched.
     */
    public final static int REQUEST_CODE = 5201;

    public interface TabClickListener {
        /**
         * Receives 0 for the first tab and 1 for the second.
         */
        void TabClick(int where);
    }


    @BindClick(R.id.city)
    private void cityClick(View v) {
        // The host context is cast to Activity, so the bar must be placed in an Activity. The
        // search screen opens with the city currently held by CommonVar.
        SearchActivity.actionStartActivity((Activity) getContext(), REQUEST_CODE,
                CommonVar.getInstance().getCurrentMapCity());
    }

    @BindClick(R.id.first_tab)
    private void firstTabClick(View v) {
        // With no listener set, tab clicks change nothing, not even the styling.
        if (mTabClick != null) {
            resetTab();
            mTabClick.TabClick(0);
        }
    }

    @BindClick(R.id.second_tab)
    private void secondTabClick(View v) {
        if (mTabClick != null) {
            // Selecting the second tab hides the city label and arrow and swaps the background and
            // text color of both tabs. resetTab restores the opposite styling.
            mCity.setVisibility(View.GONE);
            mCityArrow.setVisibility(GONE);
            mFirstTab.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.left_title_light_bg));
            mFirstTab.setTextColor(getResources().getColor(
                    R.color.color_one));
            mSecondTab.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.right_title_bg));
            mSecondTab.setTextColor(getResources().getColor(
                    R.color.color_seven));
            mTabClick.TabClick(1);
        }
    }

    public FirstPageTitleBar(Context context) {
        super(context);
        initView();
    }

    public FirstPageTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FirstPageTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setCity(String city) {
        mCity.setText(city);
    }

    public String getCity() {
        return mCity.getText().toString();
    }

    /**
     * Public so a host can restore the first-tab look and show the city again without a click. The
     * first-tab click also calls it before notifying the listener.
     */
    public void resetTab() {
        mCity.setVisibility(View.VISIBLE);
        mCityArrow.setVisibility(VISIBLE);
        mSecondTab.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.right_title_light_bg));
        mSecondTab.setTextColor(getResources().getColor(R.color.color_one));
        mFirstTab.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.left_title_bg));
        mFirstTab.setTextColor(getResources().getColor(R.color.color_seven));
    }

    private void initView() {
        View v = XView.inflaterView(this, FirstPageTitleBar.class);
        XView.bindClick(v, this, FirstPageTitleBar.class);
    }

    public void setOnTabClickListener(TabClickListener listener) {
        mTabClick = listener;
    }
}
