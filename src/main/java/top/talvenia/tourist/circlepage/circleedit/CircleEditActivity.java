/*
 * Builds and publishes a circle post from text (at most 250 characters), pictures in a draggable
 * grid, a place, and one of the user's orders with a guide. onCreate injects the views and
 * requests the user's orders. Only a non-empty order list sets hasOrder and fills the guide rows;
 * otherwise the empty view shows Tip. The title bar's right button checks the inputs in a fixed
 * order, shows a dialog and hands the grid's image paths to PhotoProcessAndUpload. Its callback
 * merges the big and small URLs for each picture and sends them through handler to postCircleInfo,
 * which sends the trip and finishes with RESULT_OK.
 */
package top.talvenia.tourist.circlepage.circleedit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.PlaceSelectActivity;
import top.talvenia.tourist.circlepage.gridview.GridViewItemBean;
import top.talvenia.tourist.circlepage.gridview.PostPicInfo;
import top.talvenia.tourist.circlepage.gridview.drag.DragGridView;
import top.talvenia.tourist.circlepage.gridview.drag.DragGridViewAdapter;
import top.talvenia.tourist.circlepage.gridview.drag.DynamicGridView;
import top.talvenia.tourist.circlepage.gridview.item.PictureItemView;
import top.talvenia.tourist.circlepage.gridview.monitor.PictureListener;
import top.talvenia.tourist.circlepage.photo.ChoosePhotosActivity;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.CirclePageParams.GetCircleOrdersParam;
import top.talvenia.tourist.model.api.params.CirclePageParams.PostCircleTripParam;
import top.talvenia.tourist.model.api.response.CirclePageResponse.CircleOrderResponse;
import top.talvenia.tourist.model.api.response.CirclePageResponse.LocationResponse;
import top.talvenia.tourist.model.api.response.CirclePageResponse.PostCircleTripResponse;
import top.talvenia.tourist.utils.DensityUtil;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.widgets.AppTitleBar;
import top.talvenia.tourist.widgets.LoadingAndEmptyView;
import top.talvenia.tourist.xview.Find;
import top.talvenia.tourist.xview.XView;

/**
 * 圈子发布页面
 */
public class CircleEditActivity extends Activity implements View.OnClickListener {

    /**
     * Shown in the empty view both when the orders request returns no orders and when it fails.
     */
    private static String Tip = "您当前无权限发游圈哦\n预约导游开始旅程有两次机会发游圈\n马上预约叮叮导游么么哒";

    /**
     * These view fields are filled by XView.injectView in onCreate, so none of them may be used
     * before that call.
     */
    @Find(value = R.id.photo_grid)
    private DynamicGridView mGrid;

    @Find(R.id.edit_input)
    private EditText mInput;

    @Find(R.id.title_bar)
    private AppTitleBar mTitleBar;

    @Find(R.id.place)
    private TextView mPlace;

    @Find(R.id.guide_list)
    private LinearLayout mGuideList;

    @Find(R.id.scroll_container)
    private ScrollView mScroll;

    @Find(R.id.loading_empty_view)
    private LoadingAndEmptyView mEmptyView;

    /**
     * Request code for the place picker. Photo results are matched in onActivityResult by the
     * literal 3 instead.
     */
    public static int REQUEST_CODE = 0x102;

    private DragGridViewAdapter mGridAdapter;

    /**
     * Starts as the city map's entry for the current city and is replaced by a place picker
     * result. It stays null if the city is not in the map, and post then refuses to send.
     */
    private LocationResponse.Data mPlaceInfo;

    /**
     * Set only by tapping a guide row in initListView. post refuses to send while it is null.
     */
    private CircleOrderResponse.OrderDetail mCurrentOrder;

    private List<CircleOrderResponse.OrderDetail> mOrderList;

    /**
     * Reassigned by each photo result and again by post from the grid adapter, so its value at
     * send time always comes from the grid.
     */
    private List<String> mImagePath;

    private ProgressDialog mProgressDialog;

    /**
     * False until a non-empty order list arrives, so a post tapped while the orders are still
     * loading only shows the no-order toast.
     */
    private boolean hasOrder;

    private DragGridView.DragGridViewListener mDragGridViewListener = new DragGridView.DragGridViewListener() {
        @Override
        public void onStartDrag() {

        }

        @Override
        public boolean onChangeView(int oldIndex, int newIndex) {
            // A negative index from the drag view is refused. Otherwise the adapter's reorder
            // result decides whether the move is accepted.
            if (oldIndex >= 0 && newIndex >= 0) {
                return mGridAdapter.insertItemIndex(oldIndex, newIndex);
            }
            return false;
        }

        @Override
        public boolean canDrag(View view) {
            // Only picture cells can be dragged, so any other kind of grid cell keeps its place.
            if (view instanceof PictureItemView) {
                return true;
            }
            return false;
        }

        @Override
        public void resetDrag() {

        }
    };

    /**
     * Tied to the main looper because the upload callback runs on a barrier worker thread, while
     * postCircleInfo reads views and shows toasts.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            List<PostCircleTripParam.PicData> picDatas = (List<PostCircleTripParam.PicData>) msg.obj;
            postCircleInfo(picDatas);
        }
    };

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, CircleEditActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_edit_layout);
        View rootView = findViewById(R.id.edit_root);
        // Must run before the init calls below, since they all read the injected fields.
        XView.injectView(rootView, this, CircleEditActivity.class);
        initTitleBar();
        initGridView();
        initData();
        inputListener();
        initCityInfo();
        mPlace.setOnClickListener(this);
        mEmptyView.showLoading();
    }

    private void inputListener() {
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: pasting text that brings the length to 260 deletes characters 250 to
                // 260. The delete calls afterTextChanged again, but the length is then 250, so the
                // check stops there.
                if (s.toString().length() > 250) {
                    ToastUtil.showLongToast(CircleEditActivity.this, "最多输入250个字");
                    s.delete(250, s.toString().length());
                }
            }
        });
    }

    /**
     * The place text always shows the current city name, even when the map has no entry for it and
     * mPlaceInfo is left null.
     */
    public void initCityInfo() {
        String currentCity = CommonVar.getInstance().getCurrentCity();
        Map<String, LocationResponse.Data> infoMap = CommonVar.getInstance().getCityMap();
        mPlaceInfo = infoMap.get(currentCity);
        mPlace.setText(currentCity);
    }

    @Override
    public void onClick(View v) {
        // Only mPlace is registered with this listener, so any click here opens the place picker
        // for the current city.
        startActivityForResult(PlaceSelectActivity.createIntent(this, CommonVar.getInstance().getCurrentCity()),REQUEST_CODE);
    }

    private void initData() {
        GetCircleOrdersParam param = new GetCircleOrdersParam();
        // The user id is sent as the phone field of the orders request.
        param.setPhone(CommonVar.getInstance().getUserId());
        HttpRequest.getInstance().executorAsyncRequest(this, Api.POST_CIRCLE_ORDER.url, param, new HttpCallBackIntercept<CircleOrderResponse>(this, CircleOrderResponse.class) {
            @Override
            public void onSuccess(CircleOrderResponse obj) {
                // Every level of the response is null-checked, so a missing data or order list is
                // treated the same as an empty one.
                if (obj != null && obj.getData() != null && obj.getData().getOrderlist() != null && obj.getData().getOrderlist().size() > 0) {
                    hasOrder = true;
                    mEmptyView.setVisibility(View.GONE);
                    mOrderList = obj.getData().getOrderlist();
                    initListView(mOrderList);
                } else {
                    hasOrder = false;
                    mEmptyView.showEmpty(Tip);
                }
            }
            @Override
            public void onFail(Object obj) {
                hasOrder = false;
                mEmptyView.showEmpty(Tip);
            }
        });
    }

    private void enableToPost() {
        ToastUtil.showLongToast(this, "没有可发布的订单");
    }

    /**
     * Appends one row per order. Each row's listener captures its index j, so a tap selects
     * mOrderList.get(j). The list is filled only from the orders callback, so the rows match
     * mOrderList by position.
     */
    private void initListView(List<CircleOrderResponse.OrderDetail> orderList) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < orderList.size(); i++) {
            final int j = i;
            View itemView = inflater.inflate(R.layout.guide_list_item, null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentOrder = mOrderList.get(j);
                    int count = mGuideList.getChildCount();
                    // Clears every row's radio icon before checking the tapped row, so exactly one
                    // row appears selected.
                    for (int i = 0; i < count; i++) {
                        ImageView select = (ImageView) mGuideList.getChildAt(i).findViewById(R.id.selected);
                        select.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_button_unchecked));
                    }
                    ImageView select = (ImageView) v.findViewById(R.id.selected);
                    select.setImageDrawable(getResources().getDrawable(R.drawable.icon_radio_button_checked));
                }
            });
            ImageView icon = (ImageView) itemView.findViewById(R.id.guide_icon);
            TextView name = (TextView) itemView.findViewById(R.id.guide_name);
            TextView phone = (TextView) itemView.findViewById(R.id.guide_phone);
            ImageUtil.loadHeadImage(orderList.get(i).getGuide_head_pic(), icon);
            name.setText(orderList.get(i).getGuidename());
            phone.setText(orderList.get(i).getGuidephone());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil.dip2px(this, 20);
            mGuideList.addView(itemView, params);
        }
    }

    private void initGridView() {
        mGridAdapter = mGrid.initView(this);
        mGridAdapter.setPictureListener(new PictureListener() {
            @Override
            public void onUploadComplete(String filePath) {
            }

            @Override
            public void onClickAddPicture(int picSize, int dragSize) {
                // Asks the chooser for the remaining room. Example: picSize 9 and dragSize 3 allow
                // 6 more pictures.
                ChoosePhotosActivity.startActivity(CircleEditActivity.this, picSize - dragSize);
            }
        });
        mGrid.setDragGridViewListener(mDragGridViewListener);
    }

    private void initTitleBar() {
        mTitleBar.setBarClickListener(new AppTitleBar.TitleBarClick() {
            @Override
            public void onLeftClick() {
                CircleEditActivity.this.finish();
            }

            @Override
            public void onRightClick() {
                post();
            }
        });
    }

    /**
     * The checks run in order (text, pictures, place, guide), and only the first one that fails
     * shows a toast. The upload starts only when all of them pass.
     */
    private void post() {
        if (!hasOrder) {
            enableToPost();
        } else {
            // 以网格中的图片为准（多次选择、删除、拖动排序之后的顺序）
            mImagePath = mGridAdapter.getAllImageUrl();
            String inputText = mInput.getText().toString().trim();
            if ("".equals(inputText)) {
                ToastUtil.showShortToast(this, "请输入内容！");
            } else if (mImagePath == null || mImagePath.size() == 0) {
                ToastUtil.showShortToast(this, "请上传图片！");
            } else if (mPlaceInfo == null) {
                ToastUtil.showShortToast(this, "请选择地区！");
            } else if (mCurrentOrder == null) {
                ToastUtil.showShortToast(this, "请选择对应导游！");
            } else {
                showProgressDialog();
                PhotoProcessAndUpload.getInstance(CircleEditActivity.this)
                        .setUpLoadListener(new PhotoProcessAndUpload.UpLoadSuccess() {
                            @Override
                            public void upLoadImageSuccess(ImageUploadResult imageUploadResult) {
                                //照片上传完毕
                                if (imageUploadResult.getResult().size() > 0) {
                                    // Big and small results for one picture arrive separately and
                                    // in any order. Keying by index merges them into one PicData
                                    // per picture, for example index 0's big URL and small URL.
                                    Map<Integer, PostCircleTripParam.PicData> resultMap = new HashMap<>();
                                    for (ImageUploadResult.ImageResult result : imageUploadResult.getResult()) {
                                        Log.i("image upload success", result.getType() + "  " + result.getIndex() + " " + result.getPath());
                                        //拼接对应图片
                                        fillData(resultMap, result);
                                    }
                                    // The picture list follows the map's iteration order over the
                                    // indexes.
                                    List<PostCircleTripParam.PicData> picDatas = new ArrayList<PostCircleTripParam.PicData>();
                                    Iterator iterator = resultMap.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry<Integer, PostCircleTripParam.PicData> entry = (Map.Entry) iterator.next();
                                        Log.i("image", entry.getValue().getBigurl() + "   " + entry.getValue().getSmallurl());
                                        picDatas.add(entry.getValue());
                                    }
                                    // The callback runs on whichever worker thread trips the
                                    // barrier, so the post is handed to the main-thread handler.
                                    Message msg = handler.obtainMessage();
                                    msg.obj = picDatas;
                                    handler.sendMessage(msg);
                                } else {
                                    // no picture uploaded: nothing is posted and the dialog closes
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    });
                                }
                            }
                        }).executorImageUpload(this, mImagePath);
            }
        }
    }

    /**
     * The first result for an index creates its PicData. The type tag then decides whether the
     * path becomes the big or the small URL. If one of the two uploads fails, that URL is left
     * unset.
     */
    private void fillData(Map<Integer, PostCircleTripParam.PicData> resultMap, ImageUploadResult.ImageResult result) {
        int index = result.getIndex();
        if (resultMap.get(index) == null) {
            resultMap.put(index, new PostCircleTripParam.PicData());
        }
        if (PhotoProcessAndUpload.BIG.equals(result.getType())) {
            resultMap.get(index).setBigurl(result.getPath());
        }
        if (PhotoProcessAndUpload.SMALL.equals(result.getType())) {
            resultMap.get(index).setSmallurl(result.getPath());
        }
    }

    private void postCircleInfo(List<PostCircleTripParam.PicData> picDatas) {
        PostCircleTripParam param = new PostCircleTripParam();
        param.setPiclist(picDatas);
        param.setPhone(CommonVar.getInstance().getUserId());
        param.setName(mCurrentOrder.getUsername());
        // The place id is kept as a string in the place data and parsed to an integer for the
        // request.
        param.setPlaceid(Integer.valueOf(mPlaceInfo.getPlaceid()));
        param.setPlacename(mPlaceInfo.getPlacename());
        param.setDescription(mInput.getText().toString().trim());
        param.setGuidename(mCurrentOrder.getGuidename());
        param.setGuidephone(mCurrentOrder.getGuidephone());
        param.setOrderid(mCurrentOrder.getOrderid());
        Log.i("editor", "postCircleInfo call");
        HttpRequest.getInstance().executorAsyncRequest(this, Api.POST_TRIP.url, param, new HttpCallBackIntercept<PostCircleTripResponse>(this, PostCircleTripResponse.class) {
            @Override
            public void onSuccess(PostCircleTripResponse obj) {
                dismissProgressDialog();
                // Only code 0 counts as success. Any other reply just closes the dialog and leaves
                // the screen open for another try.
                if (obj != null && obj.getCode() == 0) {
                    ToastUtil.showLongToast(CircleEditActivity.this, "发布成功！");
                    Intent intent = new Intent();
                    if (obj.getData() != null) {
                        // The caller receives the new trip id under postId, but only when the
                        // response carries data.
                        intent.putExtra("postId", obj.getData().getTourid());
                    }
                    setResult(RESULT_OK, intent);
                    CircleEditActivity.this.finish();
                }
            }
            @Override
            public void onFail(Object obj) {
                dismissProgressDialog();
                Log.i("editor", "fail");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return other result codes and are ignored, so the current place and
        // pictures stay as they are.
        if (resultCode == RESULT_OK) {
            if (3 == requestCode) {
                fillGradViewByChoosePhoto(data);
            }
            if (requestCode == CircleEditActivity.REQUEST_CODE) {
                // The place picker returns the whole place object as a Serializable extra, which
                // replaces the city-map lookup.
                mPlaceInfo = (LocationResponse.Data) data.getExtras().getSerializable(PlaceSelectActivity.PLACE_INFO);
                mPlace.setText(mPlaceInfo.getPlacename());
            }
        }
    }

    /**
     * Appends each returned path as a new grid item with state 0, keeping the pictures already in
     * the grid.
     */
    private void fillGradViewByChoosePhoto(Intent data) {
        mImagePath = data.getStringArrayListExtra("images_path");
        if (mImagePath != null && mImagePath.size() > 0) {
            for (String str : mImagePath) {
                PostPicInfo postInfo = new PostPicInfo();
                postInfo.setPicPath(str);
                postInfo.setState(0);
                GridViewItemBean itemBean = new GridViewItemBean();
                itemBean.picInfo = postInfo;
                if (mGridAdapter != null) {
                    mGridAdapter.addItem(itemBean);
                }
            }
        }
    }

    /**
     * Created once and reused. It cannot be cancelled, so the user cannot dismiss it while the
     * upload is running. The isShowing check stops a second show.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage("上传中...");
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null)
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
    }
}
