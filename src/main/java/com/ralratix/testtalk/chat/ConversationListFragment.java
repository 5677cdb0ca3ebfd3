/*
 * Shows the stored conversation list for the current account and opens a chat when a row is
 * tapped. On view creation it reads the account from AppConstant.NAME, builds an ArrayAdapter over
 * mContents and registers a broadcast receiver. onResume and every received broadcast both call
 * updateList, which reloads messages from DataHelper, turns their content into preview text, sorts
 * them and refreshes the adapter. A type 0 row is shown and opened from its fromUser side, and
 * every other row from its toUser side. The receiver registered when the view is created is
 * unregistered in onDestroyView.
 */
package com.ralratix.testtalk.chat;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratix.testtalk.AppConstant;
import com.ralratix.testtalk.DemoUtil;
import com.ralratix.testtalk.R;
import com.ralratix.testtalk.chat.bean.IMListInfo;
import com.ralratix.testtalk.chat.bean.IMUserInfo;
import com.ralratix.testtalk.chat.helper.DataHelper;
import com.ralratix.testtalk.chat.helper.NewMessageRecoder;
import com.ralratix.testtalk.chat.utils.CompareObjectUtil;
import com.ralratix.testtalk.chat.utils.DateUtils;
import com.ralratix.testtalk.chat.utils.EaseSmileUtils;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.utils.LogU;
import com.ralratix.testtalk.widget.ErrorOrEmptyView;
import com.tencent.android.talk.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ConversationListFragment extends Fragment {

    private static final String LOG_TAG = ConversationListFragment.class.getSimpleName();

    /**
     * This list is shared by reference with mAdapter, and updateList changes it in place, so it
     * must not be replaced with a new list after initAdapter has run.
     */
    protected ArrayList<IMMessage> mContents;
    private ListView mListView;
    protected ArrayAdapter mAdapter;
    private ErrorOrEmptyView mEmptyView;

    protected Context mContext;
    /**
     * The account key for DataHelper lookups, copied from AppConstant.NAME in initData; a later
     * change to AppConstant.NAME is only picked up when the view is created again.
     */
    protected String mUserId;
    private NewMessageReceiver mNewMessageReceiver;

    public static ConversationListFragment newInstance() {
        ConversationListFragment fragment = new ConversationListFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_coversation_history_list, container, false);
        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the screen returns, so previews and unread counts include messages
        // that arrived while the user was away.
        updateList();
    }

    private void init(View v) {
        // The order matters: initAdapter needs mContext and mContents from initData, and
        // initListView attaches the adapter that initAdapter creates.
        initData();
        initView(v);
        initReceiver();
    }

    private void initReceiver() {
        IntentFilter newMsgIntentFilter = new IntentFilter();
        // Only broadcasts with this exact action refresh the list.
        newMsgIntentFilter.addAction("com.qq.imdemo.activity.IM_LISTVIEW");
        mNewMessageReceiver = new NewMessageReceiver();
        // The receiver is registered on the host activity, so it has to be unregistered on that
        // same activity.
        getActivity().registerReceiver(mNewMessageReceiver, newMsgIntentFilter);
    }

    private void initData() {
        mUserId = AppConstant.NAME;
        mContext = getActivity();
        mContents = new ArrayList<IMMessage>();
    }

    private void initView(View v) {
        initEmptyView(v);

        initAdapter();

        initListView(v);
    }

    private void initEmptyView(View v) {
        mEmptyView = (ErrorOrEmptyView) v.findViewById(R.id.view_empty);
        mEmptyView.setButtonClickListener(new ErrorOrEmptyView.ButtonClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                // The empty-view button opens an activity given by its fully qualified class name,
                // resolved within this app's package.
                intent.setClassName(mContext, "top.talvenia.tourist.circlepage.TravelCircleActivity");
                startActivity(intent);
            }
        });
    }

    private void initListView(View v) {
        mListView = (ListView) v.findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a tap on a position that is beyond the current list.
                if (mContents != null && mContents.size() > position) {
                    IMMessage msg = mContents.get(position);
                    // type 0 opens the chat with fromUser, and any other type opens it with
                    // toUser, matching the side the row displays.
                    ChatActivity.activityStart(mContext, msg.type == 0 ? msg.fromUser : msg.toUser);
                }
            }
        });
        mListView.setAdapter(mAdapter);
    }

    private void initAdapter() {
        mAdapter = new ArrayAdapter<IMMessage>(mContext, R.layout.listview_conversation_history_item, mContents) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                IMMessage item = getItem(position);

                ViewHolder viewHolder = null;
                View v = null;
                // Only a newly inflated row builds a ViewHolder; a recycled row gets its holder
                // back from the view tag.
                if (convertView == null) {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.listview_conversation_history_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.iv_avatar = (ImageView) v.findViewById(R.id.iv_avatar);
                    viewHolder.iv_msg_state = (ImageView) v.findViewById(R.id.iv_msg_state);
                    viewHolder.tv_unread_msg_number = (TextView) v.findViewById(R.id.tv_unread_msg_number);
                    viewHolder.tv_name = (TextView) v.findViewById(R.id.tv_name);
                    viewHolder.tv_message = (TextView) v.findViewById(R.id.tv_message);
                    viewHolder.tv_time = (TextView) v.findViewById(R.id.tv_time);
                    v.setTag(viewHolder);
                } else {
                    v = convertView;
                    viewHolder = (ViewHolder) v.getTag();
                }

                if (item != null) {
                    // utime is passed to Date, which reads it as milliseconds since the epoch.
                    viewHolder.tv_time.setText(DateUtils.getTimestampString(new Date(item.utime)));
                    // content already holds preview text from updateList; any smiley codes in it
                    // become image spans.
                    Spannable span = EaseSmileUtils.getSmiledText(getActivity(), item.content);
                    viewHolder.tv_message.setText(span, TextView.BufferType.SPANNABLE);
                    IMUserInfo info;
                    // fromUser and toUser carry Base64-encoded user info, which is decoded here to
                    // get the name and avatar.
                    if (item.type == 0) {
                        info = IMUserInfo.convertBase64ToIMUserInfo(item.fromUser);
                    } else {
                        info = IMUserInfo.convertBase64ToIMUserInfo(item.toUser);
                    }
                    viewHolder.tv_name.setText(info.getName());


                    String avaterUrl;
                    // An avatar value starting with "http:" is used as it is; any other value is
                    // treated as a path and appended to a fixed host, so "/a.png" becomes that
                    // host followed by "/a.png".
                    if (info.getAvater().startsWith("http:")) {
                        avaterUrl = info.getAvater();
                    } else {
                        avaterUrl = "http://avatar-storage.example" + info.getAvater();
                    }
                    ImageUtil.loadHeadImage(avaterUrl, viewHolder.iv_avatar);

                    // sentFlag 0 hides the state icon; any other value shows it.
                    if (item.sentFlag == 0) {
                        viewHolder.iv_msg_state.setVisibility(View.GONE);
                    } else {
                        viewHolder.iv_msg_state.setVisibility(View.VISIBLE);
                    }

                    // Only type 0 rows show an unread badge, counted per user by
                    // NewMessageRecoder; for example, 3 shows "3", and 0 hides the badge.
                    if (item.type == 0) {
                        int unRead = NewMessageRecoder.getNewMessageNum(mContext, info);
                        if (unRead > 0) {
                            viewHolder.tv_unread_msg_number.setVisibility(View.VISIBLE);
                            viewHolder.tv_unread_msg_number.setText(unRead + "");
                        } else {
                            viewHolder.tv_unread_msg_number.setVisibility(View.GONE);
                        }

                    } else {
                        viewHolder.tv_unread_msg_number.setVisibility(View.GONE);
                    }
                }

                return v;
            }

            /** 优化listview*/
            class ViewHolder {
                private ImageView iv_avatar;
                private ImageView iv_msg_state;
                private TextView tv_unread_msg_number;
                private TextView tv_name;
                private TextView tv_message;
                private TextView tv_time;
            }
        };
    }

    private void updateList() {
        // The list is cleared in place rather than replaced, so the adapter keeps the same
        // reference.
        if (mContents != null && !mContents.isEmpty()) {
            mContents.clear();
        }

        // When nothing is stored for mUserId, the list stays empty and the empty view is shown.
        Object object = DataHelper.getSettings(getActivity().getApplicationContext(), mUserId);
        if (object != null) {
            // The stored settings value is expected to be an IMListInfo.
            IMListInfo user = (IMListInfo) object;
            if (user.getUserAll().size() > 0) {
                // mContents was cleared just above, so this is always true here and switches the
                // screen back from the empty view.
                if (mContents.isEmpty()) {
                    mListView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                }

                Iterator<IMMessage> iterator = user.getUserAll().iterator();
                while (iterator.hasNext()) {
                    IMMessage msg = iterator.next();
                    // Changes the content field on each message object returned by getUserAll,
                    // replacing it with preview text before the row is shown.
                    msg.content = DemoUtil.getContent(msg);
                    mContents.add(msg);
                }
                for (IMMessage msg : mContents) {
                    LogU.d(LOG_TAG, msg.toString());
                }
                // Sorts in place with CompareObjectUtil, so the adapter sees the new order on the
                // next notify.
                sortList(mContents);

            }
        }
        // Notifies after every reload, the empty case included, so rows that are no longer stored
        // disappear.
        mAdapter.notifyDataSetChanged();

        // An empty result, whether there is no stored data or zero messages, hides the list and
        // shows the empty view.
        if (mContents.isEmpty()) {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroyView() {
        if (mNewMessageReceiver != null) {
            // Pairs with the registration in initReceiver, which runs on each view creation, so
            // each view has one receiver at a time.
            getActivity().unregisterReceiver(mNewMessageReceiver);
        }
        super.onDestroyView();
    }

    class NewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateList();
        }

    }

    private void sortList(List list) {
        CompareObjectUtil compare = new CompareObjectUtil();
        Collections.sort(list, compare);
    }
}
