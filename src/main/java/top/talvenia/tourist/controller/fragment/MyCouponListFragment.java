/*
 * Shows the current user's coupons in a list. When the view is created, it first loads any coupon
 * rows already stored through BaseDaoObject into mContents, which backs the ArrayAdapter. It then
 * requests the coupon list from the server, keyed by the stored user id. A successful reply clears
 * the list, writes each returned coupon through the DAO, and reloads every stored row. An error
 * code or a null reply raises a toast instead.
 */
package top.talvenia.tourist.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.api.callback.GetMyCouponListCallBack;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.CouponParams;
import top.talvenia.tourist.model.api.response.CouponResponse;
import top.talvenia.tourist.model.api.response.CouponResponseDataMoneyInfo;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.MyCouponListInfo;
import top.talvenia.tourist.model.pay.MoneyConvert;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;

/**
 * 类描述：我的优惠券
 */
public class MyCouponListFragment extends Fragment implements GetMyCouponListCallBack {

    /**
     * Passed to the HTTP failure toast to identify this screen.
     */
    private static final String LOG_TAG = MyCouponListFragment.class.getSimpleName();
    private Context mContext;
    /**
     * Local table of MyCouponListInfo rows; the list shows what queryForAll returns from it, not
     * the server reply directly.
     */
    private BaseDaoObject mMyCouponListInfoDao;
    /**
     * Backing list shared with mAdapter, so changing it and then calling notifyDataSetChanged
     * refreshes the ListView; it grows only through updateView and is emptied at the start of each
     * server reply.
     */
    private ArrayList<MyCouponListInfo> mContents;
    /**
     * Sent as the phone parameter of the coupon request.
     */
    private String mUserId;
    private ListView mListView;
    private ArrayAdapter mAdapter;

    public static MyCouponListFragment newInstance() {
        MyCouponListFragment myCouponListFragment=new MyCouponListFragment();
        return myCouponListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_my_coupon_list, container, false);
        // Order matters: initData must run first because the adapter built in initView needs
        // mContext and mContents, and updateView needs the DAO; updateView then fills the list
        // from stored rows before the network reply arrives.
        initData();
        initView(v);
        updateView();
        // The reply arrives asynchronously and is handed to onGetMyCouponListCallBack.
        getDataFromServer();
        return v;
    }

    /**
     * get my coupon list data from server
     */
    private void getDataFromServer() {
        CouponParams couponParams = new CouponParams();
        couponParams.setPhone(mUserId);
        HttpRequest.getInstance().executorAsyncRequest
                (mContext, Api.GET_COUPON.url, couponParams, new HttpCallBackIntercept<CouponResponse>(getActivity(), CouponResponse.class) {
                    @Override
                    public void onSuccess(CouponResponse obj) {
                        onGetMyCouponListCallBack(obj);
                    }

                    // Failures are ignored here, so the list keeps whatever stored rows were
                    // already shown.
                    @Override
                    public void onFail(Object o) {
                    }
                });
    }

    private void initData() {
        mContext=getActivity();
        mContents=new ArrayList<>();
        mUserId= SettingUtil.getUserId(mContext);
        mMyCouponListInfoDao=new BaseDaoObject(mContext,MyCouponListInfo.class);
    }

    private void initView(View v) {
        initAdapter();
        initListView(v);
    }

    /***
     * init listView and set adapter
     * @param v
     */
    private void initListView(View v) {
        mListView=(ListView)v.findViewById(R.id.listView_my_coupon_list);
        mListView.setAdapter(mAdapter);
    }

    /***
     * init adapter
     */
    private void initAdapter() {
        // Rows reuse convertView and keep their TextViews in a ViewHolder stored as the view tag,
        // so findViewById runs only when a new row is inflated.
        mAdapter=new ArrayAdapter<MyCouponListInfo>(mContext,R.layout.listview_item_my_coupon_list,mContents){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                ViewHolder holder;
                final MyCouponListInfo item=getItem(position);
                if (convertView==null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_my_coupon_list, null);
                    holder = new ViewHolder();
                    holder.tv_discount = (TextView) view.findViewById(R.id.tv_money_discount_coupon);
                    holder.tv_ad_name = (TextView) view.findViewById(R.id.tv_ad_name_coupon);
                    holder.tv_ad_msg = (TextView) view.findViewById(R.id.tv_ad_msg_coupon);
                    holder.tv_deadline = (TextView) view.findViewById(R.id.tv_deadline_coupon);

                    view.setTag(holder);
                }else {
                    view=convertView;
                    holder=(ViewHolder)view.getTag();
                }
                if (item!=null) {
                    // The discount goes through MoneyConvert.toYuanAuto; concatenating with the
                    // empty string turns the result into text for setText.
                    holder.tv_discount.setText(""+ MoneyConvert.toYuanAuto(item.getDiscount()));
                    holder.tv_ad_name.setText(item.getAdname());
                    holder.tv_ad_msg.setText(item.getAdmsg());
                    // The deadline string is shown after a fixed validity label.
                    holder.tv_deadline.setText("有效期至 "+item.getDeadline());
                }
                return view;
            }

            class ViewHolder {
                private TextView tv_discount;
                private TextView tv_ad_name;
                private TextView tv_ad_msg;
                private TextView tv_deadline;
            }
        };
    }

    @Override
    public void onGetMyCouponListCallBack(CouponResponse couponResponse) {
        // Cleared before handling the reply because updateView appends rather than replaces;
        // without this each reply would repeat the rows already shown.
        if (mContents!=null&&mContents.size()>0) {
            mContents.clear();
            mAdapter.notifyDataSetChanged();
        }
        if (couponResponse!=null) {
            if (couponResponse.getCode()==0) {
                // A success code with no data or no coupon_list leaves the list empty, since it
                // was already cleared above.
                if (couponResponse.getData() == null || couponResponse.getData().getCoupon_list() == null) {
                    return;
                }
                for (CouponResponseDataMoneyInfo info : couponResponse.getData().getCoupon_list()) {
                    MyCouponListInfo item = new MyCouponListInfo();
                    item.setDiscount(info.getDiscount());
                    item.setAdmsg(info.getAdmsg());
                    item.setAdname(info.getAdname());
                    item.setDeadline(info.getDeadline());
                    item.setCouponid(info.getCouponid());
                    // Each coupon is written to the local table; the list is rebuilt from that
                    // table afterwards rather than from the reply itself.
                    mMyCouponListInfoDao.add(item);
                }
                updateView();
            }else {
                // A non-zero code shows the server's code and message in a long toast and leaves
                // the list cleared.
                ToastUtil.showLongToast(mContext, "错误码：" + couponResponse.getCode() + ",错误信息：" + couponResponse.getMsg());
            }
        }else {
            // A null reply shows the generic request-failure toast.
            ToastUtil.showHttpReqFailToast(mContext, LOG_TAG);
        }
    }

    /***
     * update view with new data
     */
    private void updateView() {
        // Appends every stored row to mContents without clearing it first, so callers must empty
        // the list beforehand, as onGetMyCouponListCallBack does; with no stored rows the adapter
        // is not notified.
        if (mMyCouponListInfoDao!=null&&mContents!=null) {
            List<MyCouponListInfo> totalList = mMyCouponListInfoDao.queryForAll();
            if (totalList!=null&&totalList.size()>0) {
                for (MyCouponListInfo info :totalList) {
                    mContents.add(info);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
