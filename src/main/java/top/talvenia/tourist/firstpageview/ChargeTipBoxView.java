/*
 * Shows a charging panel: the guide's name, rating and photo, the trip's billing terms and a
 * running total that is recomputed every INTERVAL_CHARGE milliseconds. startCharging stores the
 * ChargeInfo, fills the texts, makes the view visible and posts runnable to mChangeHandler. The
 * runnable then reposts itself until stopCharging hides the view and removes it. The guide phone
 * stored here feeds the icon, call and message clicks, and init hands layout inflation and click
 * binding to XView.
 */
package top.talvenia.tourist.firstpageview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.personcenter.GuidePersonCenterCircleActivity;
import top.talvenia.tourist.model.api.response.ChargeInfo;
import top.talvenia.tourist.model.pay.MoneyConvert;
import top.talvenia.tourist.utils.LogU;
import top.talvenia.tourist.utils.TimeConvert;
import top.talvenia.tourist.utils.TimeStampUtil;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.xview.BindClick;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.NoProguard;
import top.talvenia.tourist.xview.XView;

/**
 * 计费方式提示
 */
@Inflater(R.layout.charge_tip_layout_new)
public class ChargeTipBoxView extends LinearLayout implements NoProguard
{
    @Find(R.id.tv_condition)
    private TextView mCondition;
    @Find(R.id.tv_calc_method)
    private TextView mCalcMethod;
    @Find(R.id.tv_charge)
    private TextView mCharge;

    @Find(R.id.guide_icon)
    private ImageView mIvGuideIcon;
    @Find(R.id.guide_name)
    private TextView mGuideName;
    @Find(R.id.guide_star)
    private RatingBar mRateBar;

    private int timeCount = 0;
    private Handler mChangeHandler;
    private ChargeInfo mChargeInfo;

    //每隔10秒更新一次
    private int INTERVAL_CHARGE = 10 * 1000;
    private String mGuidePhone;

    private StartChangeCallBack mCallBack;

    /**
     * Each run measures seconds from the charge start time to now and rebuilds the total, then
     * reschedules itself, so it loops until its callbacks are removed.
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (mChargeInfo == null)
            {
                // Returning before postDelayed also ends the loop, because nothing reschedules it.
                return;
            }

            String currentTime = TimeStampUtil.getFormatTimeStampDefault();

            int seconds = TimeStampUtil.secondsBetween(mChargeInfo.getStartTime(),
                    currentTime);
            // The coarser hour value is only displayed, while hourAcurrate drives the billed
            // amount.
            float hour = TimeConvert.toHour(seconds);
            float hourAcurrate = TimeConvert.toHourAccurate(seconds);

            // Total is hourly rate times accurate hours plus insured people times insurance fee,
            // rounded to int, e.g. hourpay 5000, 1.5 h, 2 insured at 1000 gives 7500 + 2000 =
            // 9500.
            int totalMoney = Math.round(mChargeInfo.getHourpay() *
                    hourAcurrate + mChargeInfo.getSafetycnt() *
                    mChargeInfo.getSafetypay());

            LogU.d(ChargeTipBoxView.class.getSimpleName(), "totalMoney is:" + totalMoney);

            if (mCharge != null)
            {
                // Both figures are printed with one decimal, the money converted by
                // MoneyConvert.toYuan.
                mCharge.setText(String.format("合计:%.1f元\n用时:%.1f小时", MoneyConvert.toYuan
                        (totalMoney), hour));
            }

            mChangeHandler.postDelayed(this, INTERVAL_CHARGE);
        }
    };

    @BindClick(R.id.guide_icon)
    private void guideIconClick(View v)
    {
        getContext().startActivity(GuidePersonCenterCircleActivity.createIntent(getContext(),
                mGuidePhone, false));
    }

    @BindClick(R.id.btn_call)
    private void callClick(View v){
        Intent phoneIntent = new Intent();
        // ACTION_CALL dials at once rather than opening the dialer, which Android allows only with
        // the CALL_PHONE permission.
        phoneIntent.setAction(Intent.ACTION_CALL);

        phoneIntent.setData(Uri.parse("tel:"+mGuidePhone));

        getContext().startActivity(phoneIntent);
    }

    @BindClick(R.id.btn_message)
    private void messageClick(View v){
        // An SMS composer opens only for a number that passes isGlobalPhoneNumber, otherwise the
        // click does nothing.
        if(PhoneNumberUtils.isGlobalPhoneNumber(mGuidePhone))
        { // 号码是否合法
            Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse
                    ("smsto:"+mGuidePhone));
            it.putExtra("sms_body", "");
            getContext().startActivity(it);
        }
    }

    public ChargeTipBoxView(Context context)
    {
        super(context);
        init();
    }

    public ChargeTipBoxView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ChargeTipBoxView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        View view = XView.inflaterView(this, ChargeTipBoxView.class);
        XView.bindClick(view, this, ChargeTipBoxView.class);

        // A Handler built with no Looper binds to the constructing thread's Looper, so runnable
        // runs on that thread.
        mChangeHandler = new Handler();
    }

    public void setGuidePhone(String phone)
    {
        mGuidePhone = phone;
    }

    /**
     * 计费提示信息
     *
     * @param guidePic 导游的图标
     */
    public void startCharging(final ChargeInfo chargeInfo, final String guidePhone,
                              final String guideName, float rating, final String
                                      guidePic)
    {

        if (chargeInfo == null)
        {
            // On null input only a toast is shown and mChargeInfo keeps any earlier value, yet the
            // guide fields are still filled and the timer still starts.
            ToastUtil.showShortToast(getContext(), "计费信息获取失败：" +
                    chargeInfo);
        } else
        {
            mChargeInfo = chargeInfo;

            mCondition.setText(String.format("行程明细：本行程一共%d人;%d人买保险", mChargeInfo
                    .getPeoplecnt(), mChargeInfo.getSafetycnt()));

            mCalcMethod.setText(String.format("计费公式：%s元/小时*小时数+%s元/人*买保险人数",
                    MoneyConvert.toYuanAuto(mChargeInfo.getHourpay()),
                    MoneyConvert.toYuanAuto(mChargeInfo.getSafetypay())));
        }

        mGuidePhone = guidePhone;

        mGuideName.setText(guideName);
        // A rating of zero or below is shown as a full 5 stars.
        rating = (rating <= 0 ? 5 : rating);
        mRateBar.setRating(rating);
        ImageUtil.loadImage(guidePic, mIvGuideIcon,
                null);

        this.setVisibility(VISIBLE);
        mCharge.setVisibility(VISIBLE);
        // The first refresh comes one interval later, so mCharge keeps its old text for the first
        // 10 seconds.
        mChangeHandler.postDelayed(runnable, INTERVAL_CHARGE);

        // Listeners are told only after the view is visible and the timer is scheduled.
        if (null != mCallBack)
            mCallBack.startCharge();
    }

    /**
     * 停止计费
     */
    public void stopCharging()
    {
        // mChargeInfo is kept, and a later startCharging replaces it when given a non-null value.
        setVisibility(GONE);
        if (null != mChangeHandler)
        {
            mChangeHandler.removeCallbacks(runnable);
        }
    }


    /**
     * Implemented by whoever must react once startCharging has run.
     */
    public interface StartChangeCallBack
    {
        public void startCharge();
    }

    public void setStartChargeCallBack(StartChangeCallBack mCallBack)
    {
        this.mCallBack = mCallBack;
    }

}
