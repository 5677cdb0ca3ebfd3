/*
 * Second header for a guide's profile: a status label, years of service, distance from the user's
 * current position, and a grid of comment tags. The distance uses the haversine formula between
 * the position held in CommonVar and the guide's coordinates. Each tag becomes a white-text chip
 * whose background shade depends on its position in the list. The separator line is shown only
 * when at least one tag exists.
 */
package top.talvenia.tourist.guidetrip;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.response.GuideDetailResponseDataGuideInfo;
import top.talvenia.tourist.utils.DensityUtil;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.header_listvie_guide_trip2)
public class GuideHeadView2 extends LinearLayout {

	@Find(R.id.head_state) private TextView mState;
	@Find(R.id.head_time) private TextView mTime;
	@Find(R.id.head_distance) private TextView mDistance;
	@Find(R.id.tag_grid_view) private AdjustGridView mTagGridView;
	@Find(R.id.sep_line) private View mLine;

	public GuideHeadView2(Context context) {
		super(context);
		init();
	}

	public GuideHeadView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GuideHeadView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		XView.inflaterView(this, GuideHeadView2.class);
	}

	public void setData(GuideDetailResponseDataGuideInfo data){
		// Only statuses 0, 1, 10, 11 and 12 have labels; any other value leaves the previous text
		// in place.
		int state = data.getStatus();
		if(state == 0){
			mState.setText("注册完成");
		}else if (state == 1) {
			mState.setText("审核中");
		}else if (state == 10) {
			mState.setText("下线");
		}else if (state == 11) {
			mState.setText("上线");
		}else if (state == 12) {
			mState.setText("接单中");
		}
		mTime.setText(data.getGuide_year());
		fillTag(data.getCommentlist());
		// Shows "0km" unless both coordinates are present. Non-numeric coordinate strings make
		// Double.valueOf throw NumberFormatException.
		String distance = "0km";;
		if(data.getLatitude() != null && data.getLongtitude() != null){
			distance = calculateDistance(data.getLatitude(), data.getLongtitude()) + "km";
		}
		mDistance.setText(distance);
	}

	/**
	 * Earth's equatorial radius in kilometres, the unit of the returned distance.
	 */
	private final double EARTH_RADIUS = 6378.137;
	// great-circle distance in km from the current location, rounded to 4 decimals
	private double calculateDistance(String latitude,String longtitude){
		// Current position in degrees, converted to radians below like the guide's coordinates.
		double radLat1 = CommonVar.getInstance().getLat();
		double radLon1 = CommonVar.getInstance().getLon();
		radLat1 = rad(radLat1);
		double radLat2 = rad(Double.valueOf(latitude));
		double a = radLat1-radLat2;
		double b = rad(radLon1)- rad(Double.valueOf(longtitude));
		// Haversine central angle in radians between the two points; multiplying by the radius
		// gives the arc length.
		double s = 2*Math.asin(Math.sqrt(Math.pow(Math.sin(a/2), 2)+Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2), 2)));
		s = s*EARTH_RADIUS;
		// Rounds to 4 decimals, e.g. 12.345678 becomes 123456.78, rounds to 123457, then gives
		// 12.3457.
		s = Math.round(s*10000)/10000.0;
		return s;
	}

	private double rad(double d){
		return d*Math.PI / 180.0;
	}

	private void fillTag(List<GuideDetailResponseDataGuideInfo.commentTag> tagList) {
		if(tagList != null){
			for(int i=0;i<tagList.size();i++){
				TextView tv = new TextView(getContext());
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(lp);
				tv.setText(tagList.get(i).getComment() +" " +tagList.get(i).getCommentcnt());
				// Chip shades by index: 0–2 use blue1, 3–4 blue2, 5–6 blue3, and 7 onward blue4.
				if(i >= 0 && i < 3){
					tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_rectangle_blue1_5px));
				}else if (i >= 3 && i < 5) {
					tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_rectangle_blue2_5px));
				}else if (i >= 5 && i < 7) {
					tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_rectangle_blue3_5px));
				}else {
					tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner_rectangle_blue4_5px));
				}
				int padding = DensityUtil.dip2px(getContext(), 3);
				tv.setPadding(padding, padding, padding, padding);
				tv.setTextColor(getResources().getColor(R.color.white));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				mTagGridView.addView(tv);
			}
			// Asks the grid to measure again after the chips are added.
			mTagGridView.requestLayout();
			// An empty list hides the separator the same way a null list does.
			if(tagList.size() == 0){
				mLine.setVisibility(View.GONE);
			}else {
				mLine.setVisibility(View.VISIBLE);
			}
		}else{
			mLine.setVisibility(View.GONE);
		}
	}
}
