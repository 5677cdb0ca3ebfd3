/*
 * Shows the current user's message list one page at a time. On creation it sets up the data, the
 * list adapter and the views, shows a loading indicator and requests the first page with an offset
 * of -1. The offset in each reply is kept and sent with the next request, which the list triggers
 * when it needs more. Every received message is converted to a MessageCenterInfo, added to the
 * local database table and appended to the shared mContents list that backs the adapter. Tapping a
 * message that has a detail URL opens it in a web view.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.WebViewActivity;
import top.talvenia.tourist.model.api.DataParser;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.GetMessageParams;
import top.talvenia.tourist.model.api.response.GetMessageResponse;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.MessageCenterInfo;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.widgets.LoadingAndEmptyView;
import top.talvenia.tourist.widgets.listview.PagerIndexListView;

public class MessageCenterFragment extends Fragment{
    private static final String LOG_TAG = MessageCenterFragment.class.getSimpleName();

    /**
     * Sent as the offset of the very first request. While mOffset still holds this value, an empty
     * reply means the user has no messages; otherwise it means the end of the list was reached.
     */
    private static final int OFFSET_DEFAULT = -1;

    private Context mContext;
    /**
     * Database access object for MessageCenterInfo rows; every message received from the server is
     * added through it.
     */
    private BaseDaoObject mMessageCenterDao;
    /**
     * Shared backing list: the adapter is built over this same instance, so adding to or clearing
     * it changes what the list shows once notifyDataSetChanged is called.
     */
    private ArrayList<MessageCenterInfo> mContents;
    private String mUserId;
    /**
     * Holds the offset for the next request and is replaced by the offset each non-empty reply
     * returns. For example, it is -1 on the first call and then 20 if the server answers with
     * offset 20.
     */
    private int mOffset = OFFSET_DEFAULT;
    private PagerIndexListView mListView;
    private ArrayAdapter mAdapter;
    private LoadingAndEmptyView mLoading;

    public static Fragment newInstance() {
        Fragment mFragment = new MessageCenterFragment();
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message_center, container, false);

        // initData must run before initView, because the adapter created in initView uses mContext
        // and mContents.
        initData();
        initView(v);
        // The loading view is shown before the first request, so the callback can replace it with
        // the list, the empty state or an error.
        mLoading.showLoading();
        getDataFromServer();
        return v;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mContext = getActivity();
        mContents = new ArrayList<>();
        // The stored user id is the phone number saved at login, and it is sent as the phone of
        // each request.
        mUserId = SettingUtil.getUserId(mContext);
        mMessageCenterDao = new BaseDaoObject(mContext, MessageCenterInfo.class);
    }

    /**
     * 初始化view
     * @param v
     */
    private void initView(View v) {
        mLoading = (LoadingAndEmptyView) v.findViewById(R.id.loading_empty_view);
        // The adapter is built before the list view, so it can be set on the list at the end of
        // initListView.
        initAdapter();
        initListView(v);
    }

    private void initListView(View v) {
        mListView = (PagerIndexListView) v.findViewById(R.id.lv_message_center);

        // Each load request from the list fetches the next page using the current mOffset. The
        // callback calls loadComplete on every path, so the list can ask again.
        mListView.setOnLoadListener(new PagerIndexListView.OnLoadListener() {
            @Override
            public void onLoad() {
                getDataFromServer();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check guards against a position beyond the loaded messages. Messages
                // with no detail URL do nothing when tapped.
                if (mContents != null && mContents.size() > position) {
                    MessageCenterInfo temp = mContents.get(position);
                    String detailUrl = temp.getDetailUrl();
                    if (detailUrl == null || "".equals(detailUrl)) {
                        return;
                    }
                    WebViewActivity.activityStart(mContext, detailUrl);
                }
            }
        });
        mListView.setAdapter(mAdapter);
    }

    private void initAdapter() {
        // Passing mContents makes the adapter read that list directly, which is why
        // getDataFromServer and updateView only change mContents and then notify.
        mAdapter = new ArrayAdapter<MessageCenterInfo>(mContext, R.layout.listview_item_message_center, mContents) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MessageCenterInfo item = getItem(position);
                ViewHolder viewHolder;
                View v;

                // A new row is inflated only when there is no view to recycle. Its child views are
                // looked up once and kept in a ViewHolder stored as the row's tag.
                if (convertView == null) {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_message_center, null);

                    viewHolder = new ViewHolder();
                    viewHolder.tv_title = (TextView) v
                            .findViewById(R.id.tv_message_title);
                    viewHolder.tv_content = (TextView) v
                            .findViewById(R.id.tv_message_content);
                    viewHolder.tv_time = (TextView) v
                            .findViewById(R.id.tv_message_time);
                    viewHolder.iv_image = (ImageView) v
                            .findViewById(R.id.iv_message_bg);
                    viewHolder.ll_detail = (LinearLayout) v
                            .findViewById(R.id.ll_message_detail);
                    v.setTag(viewHolder);

                } else {
                    // A recycled row already carries its ViewHolder, so the lookups are not
                    // repeated.
                    v = convertView;
                    viewHolder = (ViewHolder) v.getTag();
                }

                if (item != null) {
                    viewHolder.tv_title.setText(item.getTitle());
                    viewHolder.tv_content.setText(item.getContent());
                    viewHolder.tv_time.setText(item.getTime());

                    // Visibility is set in both branches, because a recycled row may still show
                    // the image or detail area of the message it displayed before.
                    if (item.getImageUrl()==null||"".equals(item.getImageUrl())) {
                        viewHolder.iv_image.setVisibility(View.GONE);
                    } else {
                        viewHolder.iv_image.setVisibility(View.VISIBLE);
                        ImageUtil.loadImage(item.getImageUrl(), viewHolder.iv_image, null);
                    }

                    if (item.getDetailUrl()==null||"".equals(item.getDetailUrl())) {
                        viewHolder.ll_detail.setVisibility(View.GONE);
                    } else {
                        viewHolder.ll_detail.setVisibility(View.VISIBLE);
                    }
                }

                return v;
            }

            class ViewHolder {
                private TextView tv_title;
                private TextView tv_content;
                private TextView tv_time;
                private ImageView iv_image;
                private LinearLayout ll_detail;
            }
        };
    }

    /**
     * 从服务端获取消息,同时存入数据库并更新view
     */
    private void getDataFromServer() {
        GetMessageParams params=new GetMessageParams();
        // Requests messages of type USER for the stored phone number at the current mOffset.
        params.setMsgtype("USER");
        params.setOffset(mOffset);
        params.setPhone(mUserId);
        HttpRequest.getInstance().executorAsyncRequest(mContext, Api.GET_MESSAGE.url, params, new HttpCallBackIntercept<GetMessageResponse>(getActivity(), GetMessageResponse.class) {

            @Override
            public void onSuccess(GetMessageResponse obj) {
                // loadComplete is called before any check, so the list's loading state ends
                // whatever the reply contains.
                mListView.loadComplete();
                if (obj == null) {
                    // A null reply goes through onFail, which shows the error view.
                    onFail("返回数据失败");
                    return;
                }
                if (obj.getCode()==0) {
                    // An empty page has two meanings. With mOffset still -1, nothing was ever
                    // loaded, so the empty view is shown. Otherwise earlier pages exist, and the
                    // end-of-list message is passed to onFail.
                    if (obj.getData()==null||obj.getData().getMsgs()==null||obj.getData().getMsgs().size()<=0) {
                        if (mOffset==OFFSET_DEFAULT) {
                            mLoading.showEmpty();
                        } else {
                            onFail("已经是全部消息");
                        }
                        return;
                    }
                    // Hiding the loading view reveals the list once at least one message has
                    // arrived.
                    mLoading.setVisibility(View.GONE);

                    // The offset is taken from the reply before the messages are added, so the
                    // next load continues from where this page ends.
                    mOffset = obj.getData().getOffset();
                    for (GetMessageResponse.GetMessageResponseDataInfo responseInfo : obj.getData().
                            getMsgs()) {
                        MessageCenterInfo info = new MessageCenterInfo();
                        // DataParser copies the response fields into the new info object. Each
                        // message is then written to the database and appended to mContents, so
                        // the table and the list receive the same messages.
                        DataParser.parseMessageInfo(responseInfo, info);
                        if (info == null) {
                            continue;
                        }
                        if (mMessageCenterDao != null) {
                            mMessageCenterDao.add(info);
                        }
                        if (mContents != null) {
                            mContents.add(info);
                        }
                    }

                    // A single notification after the loop refreshes the list for the whole page.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-zero code passes the whole response to onFail, which records it
                    // through onFailLog.
                    onFail(obj);
                }
            }

            // Shows the error view, ends the list's loading state and logs the error object. It is
            // reached both from request failures and from the rejected replies above.
            @Override
            public void onFail(Object o) {
                mLoading.showError();
                mListView.loadComplete();
                onFailLog(getActivity(), o);
            }
        });
    }

    /**
     * 更新view
     */
    protected void updateView() {
        // Rebuilds the list from the database rather than from the server. mContents is emptied
        // and refilled with every stored MessageCenterInfo, and the adapter is notified only when
        // the table has rows.
        if (mContents!=null&&mContents.size()>0) {
            mContents.clear();
        }
        if (mMessageCenterDao != null && mContents != null) {
            List<MessageCenterInfo> totalList = mMessageCenterDao.queryForAll();
            if (totalList!=null&&totalList.size()>0) {
                for (MessageCenterInfo info : totalList) {
                    mContents.add(info);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
