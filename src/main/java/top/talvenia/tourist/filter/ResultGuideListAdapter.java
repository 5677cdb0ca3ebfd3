/*
 * Shows guide search results, one row per guide with photo, name, rating, languages, tags and
 * distance, and opens a guide's profile when its row is tapped. setData replaces the list and
 * addMore appends to it, and each triggers a redraw. getView inflates a row only when no recycled
 * view is given, keeps the row's child views in a ViewHolder stored as the view's tag, and rebinds
 * every field from the entry at that position.
 */
package top.talvenia.tourist.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.personcenter.GuidePersonCenterCircleActivity;
import top.talvenia.tourist.filter.data.RequestGuideResponse;
import top.talvenia.tourist.utils.ConvertUtils;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.widgets.CircleImage;

public class ResultGuideListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<RequestGuideResponse.GuideListData> mData = new ArrayList<>();
    
    private Context mContext;
    
    public ResultGuideListAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setData(List<RequestGuideResponse.GuideListData> list) {
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }
    
    /**
     * Appends without clearing, so rows already shown keep their positions and new results follow
     * them.
     */
    public void addMore(List<RequestGuideResponse.GuideListData> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return mData.size();
    }
    
    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Caches a row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    private static class ViewHolder {
        public CircleImage mHeadPic;
        public TextView mDistance;
        public TextView mName;
        public TextView mType;
        public TextView mLanguage;
        public RatingBar mRate;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.guide_result_list_item, parent, false);
            viewHolder.mHeadPic = (CircleImage) convertView.findViewById(R.id.head_pic);
            viewHolder.mDistance = (TextView) convertView.findViewById(R.id.distance);
            viewHolder.mName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mType = (TextView) convertView.findViewById(R.id.type);
            viewHolder.mLanguage = (TextView) convertView.findViewById(R.id.language);
            viewHolder.mRate = (RatingBar) convertView.findViewById(R.id.rate_bar);
            convertView.setTag(viewHolder);
        }
    
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // fill data to viewHolder
        final RequestGuideResponse.GuideListData data = mData.get(position);
        // A null entry skips all binding, so the row keeps whatever the recycled view showed.
        if (data != null) {
            // The listener is replaced on every bind so that a recycled row opens the profile of
            // its current guide, looked up by phone number.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(GuidePersonCenterCircleActivity
                            .createIntent(mContext, data.getPhone(), true));
                }
            });
            // Setting the default picture first keeps a recycled row from showing the previous
            // guide's photo while the new one loads.
            viewHolder.mHeadPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_user));
            ImageUtil.loadHeadImage(data.getGuide_head_pic(), viewHolder.mHeadPic);
            viewHolder.mName.setText(data.getName());
            viewHolder.mRate.setRating(ConvertUtils.convertGuideScore(data.getScoresum(), data.getScorenum()));
            List<String> language = data.getLanguagelist();
            // Each entry is followed by a space, so ["a","b"] gives "a b " and an empty list gives
            // empty text; the same builder is emptied with setLength(0) and reused for the tags.
            StringBuilder sb = new StringBuilder();
            for(String s : language) {
                sb.append(s + " ");
            }
            viewHolder.mLanguage.setText(sb.toString());
            List<String> type = data.getTaglist();
            sb.setLength(0);
            for (String s : type) {
                sb.append(s + " ");
            }
            viewHolder.mType.setText(sb.toString());
            // The (Object) cast gives the conditional the type Object, so a null distance prints
            // exactly "0km", while a distance of 3.5 prints "3.5km".
            viewHolder.mDistance.setText(
                    (data.getDistance() == null ? (Object) 0 : data.getDistance()) + "km");
        }
        
        return convertView;
    }
}
