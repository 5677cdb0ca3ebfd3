/*
 * Base for fragments that show a list of title-and-icon rows and open each row's target when it is
 * tapped. onCreateView inflates a fixed layout, then init runs initData, which creates mContents,
 * and initAdapter, which builds an ArrayAdapter on that list. initListView then binds the ListView
 * and its click handling, and the subclass's addData runs last. The adapter and the click handler
 * both read mContents, so a row's position indexes the same item in both.
 */
package top.talvenia.tourist.controller.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.WebViewActivity;
import top.talvenia.tourist.model.bean.BaseFragmentListViewItem;

/**
 * ListView适配器基类(基于ArrayAdapter)<br/>
 * 1. fragment.xml的root节点必须是(给常用列表View属性赋了值){@code
        <?xml version="1.0" encoding="utf-8"?>
        <LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"
                      android:layout_width="match_parent"
                      android:layout_height="match_parent"
                      android:orientation="vertical"
                      android:background="@color/bg_personal_order"
                      android:paddingLeft="16dp"
                      android:paddingRight="16dp">
        </LinearLayout>
    }<br/>
 * 2. 定义如下List {@code List<BaseFragmentListViewItem> mContents;}<br/>
 * 3. fragment.xml里需要定义ListView并在initListView()中和它相关联起来<br/>
 * 4. 添加数据方法addData()<br/>
 *
 */
public abstract class BaseListViewFragment extends BaseFragment {

    /**
     * Backing list of the adapter; the item at index i is the row at position i.
     */
    protected List<BaseFragmentListViewItem> mContents;
    /**
     * Raw ArrayAdapter so subclasses can override initAdapter with an adapter of another item
     * type.
     */
    protected ArrayAdapter mAdapter;
    protected ListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base_list_view, container, false);
        init(v);
        return v;
    }

    /**
     * 初始化
     */
    private void init(View v) {
        // The order matters: initAdapter needs mContents already created, and addData needs the
        // list bound to the adapter.
        initData();
        initView(v);
        addData();
    }

    /**
     * 给View初始化
     */
    private void initView(View v) {
        initAdapter();
        initListView(v);
    }

    /**
     * 数据初始化
     */
    protected void initData() {
        // A subclass that overrides this must still assign a list before initAdapter runs, or the
        // adapter is built on null.
        mContents = new ArrayList<>();
    }

    protected void initListView(View v) {
        // The inflated layout must contain a ListView with this id, or the next line throws a
        // NullPointerException.
        mListView = (ListView) v.findViewById(R.id.lv_base_fragment);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards an empty list before position is used as an index into mContents.
                if(mContents != null && mContents.size() > 0) {
                    // Routing depends on the prefix: "http" opens a web page titled with the item
                    // title; a class name starting "top.talvenia" and containing "activity" is
                    // launched by explicit intent; anything else is ignored.
                    String subPage = mContents.get(position).getSubPage();
                    if(!TextUtils.isEmpty(subPage)){
                        if (subPage.startsWith("http")) {
                            WebViewActivity.activityStart(getActivity(), subPage, mContents.get(position).getTitle());
                        } else if (subPage.startsWith("top.talvenia") && subPage.contains("activity")) {
                            try {
                                Intent intent = new Intent();
                                // The target class is resolved in this app's package. A failed
                                // launch, such as an activity that is not declared, is caught and
                                // printed, so the tap does nothing.
                                intent.setClassName(getActivity(), subPage);
                                startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * ArrayAdapter 基础类<br/>
     * 推导其他ListView Adapter时可直接复制如下代码
     */
    protected void initAdapter() {
        // getView inflates its own rows, so the resource id passed here is not used for row
        // creation.
        mAdapter = new ArrayAdapter<BaseFragmentListViewItem>(getActivity(), R.layout.listview_item_base_fragment, mContents) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                BaseFragmentListViewItem item = getItem(position);
                View v;
                ViewHolder viewHolder;
                // A new row is inflated and its two child views are cached in the tag. A recycled
                // row reuses the cached views instead of looking them up again.
                if(convertView == null) {
                    // With a null parent, the layout parameters on the item layout's root are not
                    // applied.
                    v = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_base_fragment, null);
                    viewHolder = new ViewHolder();
                    viewHolder.tv_title = (TextView) v.findViewById(R.id.tv_title);
                    viewHolder.iv_image = (ImageView) v.findViewById(R.id.iv_icon);
                    v.setTag(viewHolder);
                }else {
                    v = convertView;
                    viewHolder = (ViewHolder) v.getTag();
                }


                // A null item leaves a recycled row showing its previous title and icon.
                if(item != null) {
                    viewHolder.tv_title.setText(item.getTitle());
                    try {
                        // An image value of -1 means the row has no icon.
                        if (item.getImage() != -1) {
                            viewHolder.iv_image.setVisibility(View.VISIBLE);
                            viewHolder.iv_image.setImageResource(item.getImage());
                        }else {
                            // A recycled row hidden here is made visible again above when a
                            // later item has an image.
                            viewHolder.iv_image.setVisibility(View.GONE);
                        }
                    }catch (Exception e) {
                        // If setting the resource throws, for example because the id is invalid,
                        // the icon is hidden instead of crashing the list.
                        viewHolder.iv_image.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }

                return v;
            }
            // Holds a row's two child views so that findViewById runs only when the row is first
            // inflated.
            class ViewHolder {
                private TextView tv_title;
                private ImageView iv_image;
            }
        };
    }

    /**
     * 添加ListView数据<br/>
     */
    protected abstract void addData();
}
