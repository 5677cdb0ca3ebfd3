/*
 * A search screen that looks up guides by name as the user types. Each non-empty edit calls
 * fillSearchData, which reuses one SearchGuideParam with a new name and page 0 and posts it
 * asynchronously. A reply is shown only if the field still holds the name it was sent for.
 * Clearing the field, by typing or with the delete icon, empties the list. A receiver registered
 * in onCreate and unregistered in onDestroy closes the screen when the
 * "book_guide_from_person_center" broadcast arrives.
 */
package top.talvenia.tourist.filter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import top.talvenia.tourist.R;
import top.talvenia.tourist.filter.data.RequestGuideResponse;
import top.talvenia.tourist.filter.data.SearchGuideParam;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.pulltorefresh.PullToRefreshBase;
import top.talvenia.tourist.pulltorefresh.PullToRefreshListView;
import top.talvenia.tourist.widgets.AppTitleBar;
import top.talvenia.tourist.widgets.LoadingAndEmptyView;

public class GuideSearchActivity extends Activity implements View.OnClickListener {
    private AppTitleBar mTitleBar;
    private EditText mSearch;
    private View mDeleteIcon;
    private PullToRefreshListView mListView;
    private ResultGuideListAdapter mAdapter;
    private LoadingAndEmptyView mLoadingView;
    /**
     * Shared by all requests. Each search overwrites the name and page before posting.
     */
    private SearchGuideParam mParam = new SearchGuideParam();

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, GuideSearchActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_search_layout);
        mTitleBar = (AppTitleBar) findViewById(R.id.title_bar);
        mListView = (PullToRefreshListView) findViewById(R.id.result_list);
        mSearch = (EditText) findViewById(R.id.edit_search);
        mDeleteIcon = findViewById(R.id.delete_icon);
        mDeleteIcon.setOnClickListener(this);

        mAdapter = new ResultGuideListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);

        // These fields are set once. Since the page is reset to 0 on every search, each search
        // asks for the first ten results.
        mParam.setPagesize(10);
        mParam.setPhone(CommonVar.getInstance().getUserId());
        // Paired with unRegisterBroadcast in onDestroy.
        registerBroadcast(); //注册广播
        initView();
    }

    @Override
    protected void onDestroy() {
        unRegisterBroadcast(); //注销广播
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.delete_icon) {
            // setText("") also fires the watcher, whose afterTextChanged clears the list. The
            // explicit clear below does the same directly.
            mSearch.setText("");
            mAdapter.setData(new ArrayList<RequestGuideResponse.GuideListData>());
        }
    }

    private void initView() {
        mTitleBar.setBarClickListener(new AppTitleBar.TitleBarClick() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each keystroke starts a new request; replies for a query that no longer matches
                // the field are ignored.
                if (charSequence.length() > 0) {
                    // Empty text sends no request. afterTextChanged clears the adapter instead.
                    fillSearchData(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ("".equals(editable.toString())) {
                    mAdapter.setData(new ArrayList<RequestGuideResponse.GuideListData>());
                }
            }
        });
    }

    /**
     * The name is final so the callback can compare it with the field's current text.
     */
    private void fillSearchData(final String name) {
        mParam.setName(name);
        mParam.setPage(0);
        HttpRequest.getInstance().executorAsyncRequest(GuideSearchActivity.this, Api.GET_GUIDELIST_BY_NAME.url, mParam,
                new HttpCallBackIntercept<RequestGuideResponse>(GuideSearchActivity.this, RequestGuideResponse.class) {
                    @Override
                    public void onSuccess(RequestGuideResponse obj) {
                        // For example, typing "ab" sends "a" and then "ab". If the "a" reply
                        // arrives last, the field reads "ab", so that reply is dropped.
                        if (!name.equals(mSearch.getText().toString())) {
                            return;
                        }
                        // A present but empty guide list does clear the adapter. Only a null list
                        // keeps the old rows.
                        if (obj != null && obj.getData() != null &&
                                obj.getData().getGuidelist() != null) {
                            // Failed responses leave the previous results showing.
                            mAdapter.setData(obj.getData().getGuidelist());
                        }
                    }

                    @Override
                    public void onFail(Object obj) {

                    }
                });
    }

    //////////////// 接收广播部分 ////////////////
    private ReceiveBroadCast mReceiveBroadCast;

    private void registerBroadcast() {
        mReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("book_guide_from_person_center");
        registerReceiver(mReceiveBroadCast, filter);
    }

    private void unRegisterBroadcast() {
        // The null check skips unregistering when no receiver was created.
        if (mReceiveBroadCast != null) unregisterReceiver(mReceiveBroadCast);
    }

    private class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, so only this action finishes the screen.
            if ("book_guide_from_person_center".equals(intent.getAction())) {
                GuideSearchActivity.this.finish();
            }
        }
    }
}
