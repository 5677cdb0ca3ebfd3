/*
 * Cost estimator for groups of up to three. One slider sets the number of insured persons (1 to 3)
 * and another sets hours. Each settled slide recomputes the total in cents and passes it to the
 * SlideChangeCallBack. Pricing data arrives in the arguments bundle under "data".
 */
package top.talvenia.tourist.payinfo;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.api.response.SlideBarConfigResponse;
import top.talvenia.tourist.model.pay.MoneyConvert;

public class LessThanThreeFragment extends Fragment implements CustomSlideBar.SlideCallBack {
    private TextView mCalculate;
    private CustomSlideBar mSlideBar1;
    private CustomSlideBar mSlideBar2;
    /**
     * Insured count and hours both start at 1, matching slider position 0.
     */
    private int secNum = 1;
    private int time = 1;
    private int sum;
    private SlideChangeCallBack mCallBack;
    private SlideBarConfigResponse.TagInfo mData;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.less_than_three_layout, container, false);
        mCalculate = (TextView)v.findViewById(R.id.cost_calculate_less);
        mSlideBar1 = (CustomSlideBar)v.findViewById(R.id.person_security);
        mSlideBar1.setThree();
        mSlideBar1.setText("人");
        mSlideBar1.setListener(this);
        mSlideBar2 = (CustomSlideBar)v.findViewById(R.id.person_time);
        mSlideBar2.setText("h");
        mSlideBar2.setListener(this);
        // Arguments must be set before the view is created; PayEstimateActivity does this in
        // onGetPayInfoCallBack.
        setData((SlideBarConfigResponse.TagInfo) getArguments().getSerializable("data"));
        return v;
    }

    public void setData(SlideBarConfigResponse.TagInfo data) {
        if (data != null) {
            mData = data;
            // Initial total is for one hour and one insured person, so getSum has a value before
            // any slide.
            sum = mData.getMoneyonehour() + mData.getSafetypay();
            mCalculate.setText("计算公式: " + MoneyConvert.toYuanAuto(mData.getMoneyonehour())
                    + "元／小时 * 小时数+" +
                    MoneyConvert.toYuanAuto(mData.getSafetypay()) + "元／人 * 买保险人数");
        }
    }

    public int getSum() {
        return sum;
    }

    @Override
    public void slideListener(CustomSlideBar slideBar, int index) {
        if (mSlideBar1 == slideBar) {
            // Positions 0 to 2 map to 1 to 3 insured persons.
            secNum = index + 1;
        }
        if (mSlideBar2 == slideBar) {
            // Position 0 means 1 hour, otherwise twice the position: position 3 gives 6 hours.
            time = index == 0 ? 1 : index * 2;
        }
        try {
            // Example in cents: 5000 per hour for 6 hours plus 1000 per person for 2 persons gives
            // 32000. Without data the exception is caught and the total becomes 0.
            sum = mData.getMoneyonehour() * time + mData.getSafetypay() * secNum;
        } catch (Exception e) {
            sum = 0;
        }
        // The listener must be registered before a slide settles; the type reported is always
        // TIME.
        mCallBack.slideChange(SlideChangeCallBack.SlideType.TIME, sum);
    }

    public void setSlideChangeListener(SlideChangeCallBack callBack) {
        this.mCallBack = callBack;
    }

}
