/*
 * Cost estimator for larger groups. Three sliders set group size, insured persons and hours. Each
 * settled slide recomputes the total in cents from the tag's group rate and passes it to the
 * SlideChangeCallBack. Pricing data arrives in the arguments bundle under "data". The group rate
 * is used as the price of one hour for the minimum group size.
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

public class MoreThanThreeFragment extends Fragment implements CustomSlideBar.SlideCallBack {
    private CustomSlideBar mSlideBar1;
    private CustomSlideBar mSlideBar2;
    private CustomSlideBar mSlideBar3;
    private TextView mCalculate;
    private int num = 1;
    private int secNum = 1;
    private int time = 1;
    private int sum;
    private SlideChangeCallBack mCallBack;
    private SlideBarConfigResponse.TagInfo mData;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.more_than_three_layout, container, false);
        mCalculate = (TextView) v.findViewById(R.id.cost_calculate_more);
        mSlideBar1 = (CustomSlideBar) v.findViewById(R.id.person_number);
        mSlideBar1.setFive();
        mSlideBar2 = (CustomSlideBar) v.findViewById(R.id.person_security);
        mSlideBar3 = (CustomSlideBar) v.findViewById(R.id.person_time);
        mSlideBar1.setText("人");
        mSlideBar2.setText("人");
        mSlideBar3.setText("h");
        mSlideBar1.setListener(this);
        mSlideBar2.setListener(this);
        mSlideBar3.setListener(this);
        setData((SlideBarConfigResponse.TagInfo) getArguments().getSerializable("data"));
        return v;
    }

    public void setData(SlideBarConfigResponse.TagInfo data) {
        if (data != null) {
            mData = data;
            // 滑块位置0即最少人数
            num = mData.getMinpersion();
            // Initial total covers the minimum group for one hour plus one insured person.
            sum = mData.getMoneyonehourext() + mData.getSafetypay();
            mCalculate.setText("计算公式: " + MoneyConvert.toYuanAuto(mData.getMoneyonehourext())
                    + "元／小时 * 小时数 * 人数+" +
                    MoneyConvert.toYuanAuto(mData.getSafetypay()) + "元／人 * 买保险人数");
        }
    }

    public int getSum() {
        return sum;
    }

    @Override
    public void slideListener(CustomSlideBar slideBar, int index) {
        if (slideBar == mSlideBar1 && mData != null) {
            // Group size grows in steps of two from the minimum: with a minimum of 3, position 2
            // gives 7.
            num = mData.getMinpersion() + index * 2;
        }
        if (slideBar == mSlideBar2) {
            // For both insured persons and hours, position 0 means 1, otherwise twice the
            // position.
            secNum = index == 0 ? 1 : index * 2;
        }
        if (slideBar == mSlideBar3) {
            time = index == 0 ? 1 : index * 2;
        }
        try {
            // Integer division gives a per-person hourly rate rounded down: 30000 over a minimum
            // of 3 is 10000. Then 7 persons for 2 hours plus 1000 for one insured person gives
            // 141000. A zero minimum or missing data is caught and sets the total to 0.
            sum = mData.getMoneyonehourext() / mData.getMinpersion() * num * time
                    + mData.getSafetypay() * secNum;
        } catch (Exception e) {
            sum = 0;
        }
        // Reported as TIME whichever slider moved.
        mCallBack.slideChange(SlideChangeCallBack.SlideType.TIME, sum);
    }

    public void setSlideChangeListener(SlideChangeCallBack callBack) {
        this.mCallBack = callBack;
    }

}
