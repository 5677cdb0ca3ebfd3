/*
 * Shows the signed-in user's order history as a paged list fetched from the server. onCreateView
 * prepares the shared mContents list, binds it to an ArrayAdapter and the PagerIndexListView, then
 * requests the first page. Each later page is requested when the list view fires its load
 * callback. Every order that arrives is converted into a MyHistoryOrderInfo, written through the
 * DAO and appended to mContents, and mStart moves to the list size so the next request continues
 * after it. Tapping a row opens that order's detail screen by order id.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.HistoryOrderDetailActivity;
import top.talvenia.tourist.model.api.DataParser;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.GetOrdersParams;
import top.talvenia.tourist.model.api.response.OrdersResponse;
import top.talvenia.tourist.model.api.response.OrdersResponseDataOrderInfo;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.MyHistoryOrderInfo;
import top.talvenia.tourist.model.pay.MoneyConvert;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.widgets.LoadingAndEmptyView;
import top.talvenia.tourist.widgets.listview.PagerIndexListView;

/**
 * 我的历史订单fragment
 */
public class MyHistoryOrderFragment extends Fragment {

    private static final String LOG_TAG = MyHistoryOrderFragment.class.getSimpleName();

    private Context mContext;
    private PagerIndexListView mListView;
    private ArrayAdapter mAdapter;

    private String mUserId;

    private ArrayList<MyHistoryOrderInfo> mContents;
    private BaseDaoObject mHistoryOrderDao;
    
    /**
     * Offset sent with the next page request. After each successful page it equals the number of
     * orders held, so 0 means the first page.
     */
    private int mStart = 0;

    private LoadingAndEmptyView mLoading;

    public static MyHistoryOrderFragment newInstance() {
        return new MyHistoryOrderFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_history_order, container, false);
        // initData must run first because initAdapter needs mContext and mContents. initView must
        // run before getDataFromServer because the request uses mLoading and mListView.
        initData();
        initView(v);
        getDataFromServer();
        return v;
    }

    private void getDataFromServer() {

        GetOrdersParams getOrdersParams = new GetOrdersParams();
        // Pages hold up to ten orders. After a first page of 10, the next call sends start 10 and
        // length 10.
        getOrdersParams.setLength(10);
        getOrdersParams.setStart(mStart);
        getOrdersParams.setType(1);
        // The user id from SettingUtil is sent in the phone field.
        getOrdersParams.setPhone(mUserId);

        // 只有第一页盖住列表显示加载中，后面的页由列表底部显示
        if (mStart == 0) {
            mLoading.showLoading();
        }
        HttpRequest.getInstance().executorAsyncRequest(mContext, Api.GET_ORDER.url, getOrdersParams, new HttpCallBackIntercept<OrdersResponse>(getActivity(), OrdersResponse.class) {
            @Override
            public void onSuccess(OrdersResponse obj) {
                // loadComplete runs before any branching, so it is called for every successful
                // response; onFail calls it as well.
                mListView.loadComplete();
                if (obj != null) {
                    if (obj.getCode() == 0) {
                        // A missing data object, a missing list and an empty list all take the
                        // else branch, which shows the empty message in the loading view.
                        if (obj.getData() != null && obj.getData().getOrderlist() != null && obj.getData().getOrderlist().size() > 0) {
                            mLoading.setVisibility(View.GONE);
                            for (OrdersResponseDataOrderInfo info: obj.getData().getOrderlist()) {
                                MyHistoryOrderInfo item = new MyHistoryOrderInfo();
                                DataParser.parseHistoryOrderInfo(info, item);
                                // Each order is stored locally and also appended to mContents. The
                                // adapter was built over that same list, so the append is what
                                // makes the row appear once notifyDataSetChanged runs.
                                if (mHistoryOrderDao != null) {
                                    mHistoryOrderDao.add(item);
                                }
                                if (mContents != null) {
                                    mContents.add(item);
                                }
                            }

                            // Example: a first page of 10 orders makes mStart 10, and a second
                            // page of 4 makes it 14.
                            mStart = mContents.size();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mLoading.showEmpty("您还没有订单哦，赶紧约个导游");
                        }
                    } else {
                        // A non-zero server code is routed to onFail with the code and message
                        // joined into one string. A null response goes there with an empty string.
                        onFail("错误码：" + obj.getCode() + "," + "错误信息：" + obj.getMsg());
                    }
                } else {
                    onFail("");
                }
            }

            @Override
            public void onFail(Object obj) {
                // Shows the error state and clears the list's loading state, then passes the
                // failure value to onFailLog.
                mLoading.showError();
                mListView.loadComplete();
                onFailLog(mContext, obj);
            }
        });
    }

    private void initData() {
        mContext = getActivity();
        mContents = new ArrayList<>();
        mUserId = SettingUtil.getUserId(mContext);

        // DAO for the MyHistoryOrderInfo table; every order fetched from the server is added
        // through it.
        mHistoryOrderDao = new BaseDaoObject(getActivity(), MyHistoryOrderInfo.class);
    }

    private void initView(View v) {
        initAdapter();
        initListView(v);
        mLoading = (LoadingAndEmptyView) v.findViewById(R.id.loading_empty_view);
    }

    private void initListView(View v) {
        mListView = (PagerIndexListView) v.findViewById(R.id.listView_my_history_order_list);
        // Fired by the list view to ask for further pages. Each call sends whatever mStart holds
        // at that moment.
        mListView.setOnLoadListener(new PagerIndexListView.OnLoadListener() {
            @Override
            public void onLoad() {
                getDataFromServer();
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mContents != null) {
                    // position indexes mContents directly because the adapter shows that list in
                    // order. The order id travels in the extra "key_order_id".
                    String orderId = mContents.get(position).getOrderId();
                    Intent intent = new Intent(MyHistoryOrderFragment.this.getActivity(), HistoryOrderDetailActivity.class);
                    intent.putExtra("key_order_id", orderId);
                    startActivity(intent);
                } else {
                    ToastUtil.showShortToast(MyHistoryOrderFragment.this.getActivity(), "获取订单信息失败！");
                }
            }
        });
    }

    private void initAdapter() {
        mAdapter = new ArrayAdapter<MyHistoryOrderInfo>(mContext,
                R.layout.list_view_item_my_history, mContents) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MyHistoryOrderInfo item = getItem(position);
                View v;
                ViewHolder viewHolder;
                // A recycled row already carries its ViewHolder in its tag, so only new rows are
                // inflated and searched with findViewById.
                if (convertView == null) {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.list_view_item_my_history, null);
                    viewHolder = new ViewHolder();
                    viewHolder.tv_cost = (TextView) v.findViewById(R.id.tv_cost);
                    viewHolder.tv_time = (TextView) v.findViewById(R.id.tv_time);
                    viewHolder.tv_guide = (TextView) v.findViewById(R.id.tv_guide);
                    viewHolder.iv_trip_map = (ImageView) v.findViewById(R.id.iv_trip_map);
                    v.setTag(viewHolder);
                } else {
                    v = convertView;
                    viewHolder = (ViewHolder) v.getTag();
                }
                if (item != null) {
                    ImageUtil.loadImage(item.getSmallUrl(), viewHolder.iv_trip_map, null);
                    // The amount is turned into a yuan string by MoneyConvert and suffixed with 元.
                    viewHolder.tv_cost.setText(MoneyConvert.toYuanStr(item.getMoney()) + "元");
                    viewHolder.tv_time.setText(item.getDateTime());
                    // Concatenating with "" yields a String, so setText takes the text overload
                    // whatever type getGuidePhone returns.
                    viewHolder.tv_guide.setText(item.getGuidePhone() + "");
                }
                return v;
            }

            class ViewHolder {
                private TextView tv_cost;
                private TextView tv_time;
                private TextView tv_guide;
                private ImageView iv_trip_map;
            }
        };
    }

    private void updateView() {
        if (mHistoryOrderDao != null && mContents != null) {
            // Reads every stored history order and appends it to mContents, then refreshes the
            // adapter. Nothing changes when the table returns null or no rows.
            List<MyHistoryOrderInfo> totalList = mHistoryOrderDao.queryForAll();
            if (totalList != null && totalList.size() > 0) {
                for (MyHistoryOrderInfo info : totalList) {
                    mContents.add(info);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
