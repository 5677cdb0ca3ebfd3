/*
 * Shows a three-step tap-through guide on the ll_new_guide container. Each tap moves from the
 * first panel to the second and then the third. The third tap hides the container and writes a
 * flag to SharedPreferences marking the guide as seen. count is the only state and decides which
 * step a tap performs.
 */
package top.talvenia.tourist.firstpageview;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import top.talvenia.tourist.R;

public class NewGuideView extends LinearLayout {

    private RelativeLayout mIvFirst, mIvSecord, mIvThird;
    /**
     * 0 means first panel shown, 1 second, 2 third. From 3 on no case matches, so further taps
     * only increment it.
     */
    private int count = 0;

    public NewGuideView(Context context) {
        super(context);
        initView();
    }

    public NewGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.view_new_guide, this);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_new_guide);
        mIvFirst = (RelativeLayout) view.findViewById(R.id.iv_new_guide_first);
        mIvSecord = (RelativeLayout) view.findViewById(R.id.iv_new_guide_two);
        mIvThird = (RelativeLayout) view.findViewById(R.id.iv_new_guide_three);
        // The first panel is visible as soon as the view is built, before any tap.
        showFirst();

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (count) {
                    case 0:
                        showSecord();
                        break;
                    case 1:
                        showThird();
                        break;
                    case 2:
                        // Hides the tapped container, not this NewGuideView itself.
                        v.setVisibility(View.GONE);
                        setFirstFlag();
                        break;
                }
                count++;

            }
        });
    }

    private void showFirst() {
        mIvFirst.setVisibility(View.VISIBLE);
        mIvSecord.setVisibility(View.GONE);
        mIvThird.setVisibility(View.GONE);
    }

    private void showSecord() {
        mIvFirst.setVisibility(View.GONE);
        mIvSecord.setVisibility(View.VISIBLE);
        mIvThird.setVisibility(View.GONE);
    }

    private void showThird() {
        mIvFirst.setVisibility(View.GONE);
        mIvSecord.setVisibility(View.GONE);
        mIvThird.setVisibility(View.VISIBLE);
    }

    /**
     * 设置第一次进入
     */
    public void setFirstFlag() {
        // Mode 0 is MODE_PRIVATE, and other code can read the firstDescription key in file
        // firstEntry to skip this guide.
        SharedPreferences sp = getContext().getSharedPreferences("firstEntry", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("firstDescription", true);
        // commit writes synchronously and returns whether it succeeded, and that result is ignored
        // here.
        editor.commit();
    }
}
