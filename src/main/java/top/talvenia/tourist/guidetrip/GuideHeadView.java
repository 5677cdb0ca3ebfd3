/*
 * Header for a guide's profile: name, average rating, photo, appointment state and tag names from
 * a GuideDetailResponseDataGuideInfo. setData must run before any click, because the photo,
 * appointment and call handlers read the fields it sets. Confirming an appointment broadcasts the
 * guide info and finishes the host activity. That host is cast to GuidePersonCenterCircleActivity,
 * so the view has to live inside that activity.
 */
package top.talvenia.tourist.guidetrip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.personcenter.GuidePersonCenterCircleActivity;
import top.talvenia.tourist.model.api.response.GuideDetailResponseDataGuideInfo;
import top.talvenia.tourist.model.api.response.GuideDetailResponseDataGuideInfo.TypeTag;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.widgets.ImageScanActivity;
import top.talvenia.tourist.xview.BindClick;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.NoProguard;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.header_listview_guide_trip)
public class GuideHeadView extends LinearLayout implements NoProguard {

	@Find(R.id.guide_name) private TextView mGuideName;
	@Find(R.id.guide_star) private RatingBar mRatingBar;
	@Find(R.id.guide_type) private TextView mType;
	@Find(R.id.guide_photo) private ImageView mGuidePhoto;
	@Find(R.id.appointment_guide) private ImageView mGuideAppointment;
	private GuideDetailResponseDataGuideInfo mInfo;
	@Find(R.id.call_guide) private ImageView mCall;
	@Find(R.id.appointment_guide) private ImageView mAppointment;
	private String mPhoneNumber;
	/**
	 * Appointments are allowed only when setData saw status 11; otherwise a toast says booking is
	 * unavailable.
	 */
	@BindClick(R.id.appointment_guide) private void appointGuide(View v){
		if(mCanAppointment){
			showTip();
		}else {
			ToastUtil.showShortToast(getContext(), "暂时无法预约");
		}
	}
	/**
	 * Stays false until setData runs, so a click before that only shows the toast.
	 */
	private boolean mCanAppointment ;

	@BindClick(R.id.guide_photo) private void photoClick(View v){
		// The viewer gets a one-item list holding only the head photo, opened at index 0.
		ArrayList<String> s = new ArrayList<String>();
		s.add(mInfo.getGuide_head_pic());
		getContext().startActivity(ImageScanActivity.createIntent(getContext(), 0, s));
	}

	private void showTip(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage("是否预约该导游?");
		builder.setTitle("提示");
		builder.setPositiveButton( "预约", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				// The receiver of this action reads the guide info from the "data" extra as a
				// Serializable.
				bd.putSerializable("data", mInfo);
				intent.putExtras(bd);
				intent.setAction("book_guide_from_person_center");
				// After the broadcast the host activity is finished; the cast throws
				// ClassCastException if the view sits in any other activity.
				getContext().sendBroadcast(intent);
				((GuidePersonCenterCircleActivity)getContext()).finish();
			}
		});

		builder.setNegativeButton( "取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@BindClick(R.id.call_guide) private void callGuide(View v){
		startPhone();
	}

	public GuideHeadView(Context context) {
		super(context);
		init();
	}

	public GuideHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GuideHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		View root = XView.inflaterView(this, GuideHeadView.class);
		XView.bindClick(root, this, GuideHeadView.class);
	}

	public void setData(GuideDetailResponseDataGuideInfo data){
		mInfo  = data;
		mGuideName.setText(data.getName());
		// The average is the score sum divided by the count in float, so a sum of 45 over 10 votes
		// gives 4.5.
		float rate = (float)data.getScoresum()/(float)data.getScorenum();
		mRatingBar.setRating(rate);
		ImageUtil.loadHeadImage(data.getGuide_head_pic(), mGuidePhoto);
		mPhoneNumber = data.getPhone();
		// Status 11 both enables booking and picks the enabled appointment icon; any other status
		// uses the disabled icon.
		if(data.getStatus() == 11){
			mCanAppointment = true;
		}else {
			mCanAppointment = false;
		}
		if(mCanAppointment){
			mGuideAppointment.setBackgroundDrawable(getResources().getDrawable(R.drawable.guider_order));
		}else{
			mGuideAppointment.setBackgroundDrawable(getResources().getDrawable(R.drawable.guider_unorder));
		}
		StringBuilder sb = new StringBuilder();
		Map<Integer,TypeTag> maps = data.getTaginfo();
		// Tag names are joined in the map's iteration order, each followed by a space, so two tags
		// give "A B ".
		Iterator<Entry<Integer, TypeTag>> it = maps.entrySet().iterator();
		while(it.hasNext()){
			Entry< Integer,TypeTag> en= it.next();
			sb.append(en.getValue().getTagname()+" ");
		}
		mType.setText(sb.toString());
	}
	
	public void setTipVisible(int visible){

	}
	private void startPhone(){
		// A null number shows a toast instead of dialling.
		if(mPhoneNumber!= null){
			startPhone(mPhoneNumber);
		}else{
			ToastUtil.showShortToast(getContext(), "抱歉，获取导游电话失败");
		}
	}

	private void startPhone(String phoneNumber){
		Intent intent = new Intent();  
		intent.setAction(Intent.ACTION_CALL);  
		intent.setData(Uri.parse("tel:"+phoneNumber));  
		getContext().startActivity(intent); 

	}
	
	/**
	 * Hides or shows the appointment and call buttons together.
	 */
	public void hideCall(){
		mAppointment.setVisibility(View.GONE);
		mCall.setVisibility(View.GONE);
	}
	public void showCall(){
		mAppointment.setVisibility(View.VISIBLE);
		mCall.setVisibility(View.VISIBLE);
	}
}
