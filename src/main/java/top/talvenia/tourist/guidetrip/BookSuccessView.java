/*
 * Shows the booked guide's name, rating and photo, and lets the user call or text the guide, open
 * the guide's profile, or cancel the current order. The clickable children are wired in init from
 * the BindClick annotations. setData stores the phone number that the call, message and profile
 * handlers read, so it has to run before those buttons are useful. Cancelling goes confirm dialog,
 * then startCancelOrder, then an async request with the order and user ids read from SettingUtil.
 * A zero response code resets OrderState, notifies the listener from setCancelOrderListener and
 * shows a toast; any other outcome ends in onFail.
 */
package top.talvenia.tourist.guidetrip;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.personcenter.GuidePersonCenterCircleActivity;
import top.talvenia.tourist.firstpageview.CancelOrderCallBack;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.CancelOrderParams;
import top.talvenia.tourist.model.api.response.CancelOrderResponse;
import top.talvenia.tourist.model.constants.MtaCustomKey;
import top.talvenia.tourist.model.order.OrderState;
import top.talvenia.tourist.utils.DialogUtils;
import top.talvenia.tourist.utils.MtaUtils;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.xview.BindClick;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.NoProguard;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.book_success_layout)
public class BookSuccessView extends RelativeLayout implements NoProguard{

	@Find(R.id.guide_name) private TextView mGuideName;
	@Find(R.id.guide_icon) private ImageView mGuidePhoto;
	@Find(R.id.guide_star) private RatingBar mRateBar;
	private String mGuidePhone ;
	/**
	 * One dialog helper per view, because the progress dialog opened in startCancelOrder is hidden
	 * through the same instance inside the request callbacks.
	 */
	DialogUtils mDu = new DialogUtils();

	@BindClick(R.id.map_cancel)
	private void cancelButtonClick(View view) {
		showCancelTip();
	}
	
	/**
	 * Starts a direct dial rather than opening the dialer, so the app needs the CALL_PHONE
	 * permission. The number is whatever setData stored last.
	 */
	@BindClick(2131624087)
	private void callClick(View view){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:"+mGuidePhone));
		getContext().startActivity(intent);
	}
	
	@BindClick(R.id.msg_guide)
	private void messageClick(View view){
		// The SMS composer opens only when the stored number passes the global-number check;
		// otherwise the tap does nothing and shows nothing.
		if (PhoneNumberUtils.isGlobalPhoneNumber(mGuidePhone)) {
			 Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mGuidePhone));
		     intent.putExtra("sms_body", "");
		     getContext().startActivity(intent);
		}
	}
	
	@BindClick(R.id.guide_icon)
	private void guideClick(View view){
		// Opens the guide's profile screen keyed by the same phone number that setData stored.
		getContext().startActivity(GuidePersonCenterCircleActivity.createIntent(getContext(), mGuidePhone, false));
	}
	
	public BookSuccessView(Context context) {
		super(context);
		init();
	}

	public BookSuccessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BookSuccessView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		// Inflation has to come first, because binding clicks looks the annotated ids up inside
		// the returned view tree.
		View v = XView.inflaterView(this, BookSuccessView.class);
		XView.bindClick(v, this, BookSuccessView.class);
	}
	
	/**
	 * A rating of zero or less is shown as full marks, so 0 or -1 displays 5 stars, while 3.5
	 * displays unchanged. A null or empty url leaves the current photo in place.
	 */
	public void setData(String mGuidePhone,String guideName, String url,float star){
		this.mGuidePhone = mGuidePhone;
		mGuideName.setText(guideName);
		if (star <= 0) {
			star = 5f;
		}
		mRateBar.setRating(star);
		if (url!=null&& !"".equals(url)) {
			ImageUtil.loadImage(url, mGuidePhoto, null);
		}
	}
	
	/**
	 * Shows a blocking progress dialog, then posts the cancel request with the stored order id and
	 * the user id, which is sent as the phone field. Both callbacks hide the dialog.
	 */
	private void startCancelOrder(){
		mDu.showProgressDialog(getContext(), "提示", "订单取消中");
		String orderId = SettingUtil.getOrderId(getContext());
		String phone = SettingUtil.getUserId(getContext());
		CancelOrderParams params = new CancelOrderParams();
		params.setPhone(phone);
		params.setOrderid(orderId);
		HttpRequest.getInstance().executorAsyncRequest(getContext(), Api.CANCEL_ORDER.url, params, new HttpCallBackIntercept<CancelOrderResponse>(getContext(), CancelOrderResponse.class) {
			@Override
			public void onSuccess(CancelOrderResponse obj) {
				mDu.hideProgressDialog();
				if( obj !=null){
					// Only code 0 counts as success. On success the global order state is set to
					// -1 before the listener is told, so the listener already sees the cancelled
					// state.
					if ( obj.getCode() == 0) {
						MtaUtils.trackCustomEvent(BookSuccessView.this.getContext(), MtaCustomKey.book_guide_cancel_success.toString());
						OrderState.getIntance().setOrderState(-1);
						mCallBack.cancelCallBack();
						ToastUtil.showShortToast(BookSuccessView.this.getContext(), "订单取消成功");
					}else{
						// A non-zero code, or a null body, is passed to onFail itself, so it goes
						// through the same failure tracking and logging as a transport failure.
						onFail("取消失败失败:"+obj.getMsg());
					}
				}else{
					onFail("取消失败，错误未知");
				}
			}
			@Override
			public void onFail(Object obj) {
				mDu.hideProgressDialog();
				MtaUtils.trackCustomEvent(BookSuccessView.this.getContext(), MtaCustomKey.book_guide_cancel_fail.toString());
				onFailLog(BookSuccessView.this.getContext(), obj);
			}
		});
	
	}
	
	/**
	 * Called only after a cancel succeeds; setCancelOrderListener must have set it before then.
	 */
	private CancelOrderCallBack mCallBack ;
	
	public void setCancelOrderListener(CancelOrderCallBack cb){
		mCallBack = cb;
	}
	
	private void showCancelTip(){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startCancelOrder();
			}
		};
		
		DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		
		 // The positive button starts the cancel request and the negative one only dismisses, so
		 // nothing is sent unless the user confirms.
		 DialogUtils.showAlertDialog(getContext(), "您将取消订单", "我们的小伙伴正在全力赶过来，您确定要取消吗？", "狠心取消", "不取消了", listener, negListener);
	}
	
}
