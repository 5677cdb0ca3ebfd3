/*
 * One row of a guide's trip list: formatted time, description, photos, and reference duration and
 * cost from a TripDetailData.
 */
package top.talvenia.tourist.guidetrip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.ItemPhotoShowView;
import top.talvenia.tourist.model.api.response.TripDetailData;
import top.talvenia.tourist.utils.TimeConvert;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.Inflater;
import top.talvenia.tourist.xview.XView;

@Inflater(R.layout.person_center_list_item)
public class GuideTripItemView extends LinearLayout {

	@Find(R.id.time_line) private TextView mTimeLine;
	@Find(R.id.item_content) private TextView mContent;
	@Find(R.id.image_container) private ItemPhotoShowView mPicView;
	@Find(R.id.fee_cost) private TextView mFeeCost;
	@Find(R.id.time_cost) private TextView mTimeCost;
	
	public GuideTripItemView(Context context) {
		super(context);
		init();
	}

	public GuideTripItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GuideTripItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		XView.inflaterView(this, GuideTripItemView.class);
	}
	
	/**
	 * The timestamp is turned into display text by TimeConvert. The photo list goes to
	 * ItemPhotoShowView, and duration and cost get the prefixes "参考用时:" with "h" and "参考费用: ¥".
	 */
	public void setData(TripDetailData data){
		String time = TimeConvert.dateDepict(getContext(), data.getDatetime());
		mTimeLine.setText(time);
		mContent.setText(data.getDescription());
		mPicView.setImageData(data.getPic_list());
		mTimeCost.setText("参考用时:"+data.getTime()+"h");
		mFeeCost.setText("参考费用: ¥"+data.getCost());
	}

}
