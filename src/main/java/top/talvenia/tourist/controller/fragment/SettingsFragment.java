/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, birth month and email,
 * keyed by the phone number stored as the user id. On creation it first fills the fields from the
 * locally cached PersonalInfo row. It then asks the server for the current profile, whose reply
 * redraws the fields and becomes mCurrentInfo. Each edit opens a dialog or picker, and its
 * callback calls updatePersonalInfo with only the changed field non-null; the other fields are
 * filled from mCurrentInfo, so onClick refuses edits until that server reply has arrived. When the
 * update reply comes back, the changed fields are also merged into the cached row.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.TimePopupWindow;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.newhttp.HttpCallBackIntercept;
import top.talvenia.tourist.model.api.newhttp.HttpRequest;
import top.talvenia.tourist.model.api.params.GetPersonalInfoParams;
import top.talvenia.tourist.model.api.params.UpdatePersonalInfoParams;
import top.talvenia.tourist.model.api.response.GetPersonalInfoResponse;
import top.talvenia.tourist.model.api.response.GetPersonalInfoResponseUserInfo;
import top.talvenia.tourist.model.api.response.UpdatePersonalInfoResponse;
import top.talvenia.tourist.model.constants.MtaCustomKey;
import top.talvenia.tourist.model.datebase.ormlite.BaseDaoObject;
import top.talvenia.tourist.model.datebase.tables.PersonalInfo;
import top.talvenia.tourist.utils.MtaUtils;
import top.talvenia.tourist.utils.SettingUtil;
import top.talvenia.tourist.utils.ToastUtil;
import top.talvenia.tourist.utils.image.ImageUtil;
import top.talvenia.tourist.widgets.InputDialog;
import top.talvenia.tourist.widgets.PhotoEditDialog;

/**
 * 个人信息详情界面
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View mRootView;
    /**
     * Phone number used as the user id: it is sent as the phone in every request, shown in the
     * phone_number view, and used as the key for the cached row.
     */
    private String mUserId;

    /**
     * view
     */
    private OptionsPopupWindow pwOptions;
    private InputDialog mInputDialog;
    private TimePopupWindow mTime;
    private ImageView mPhotoEdit;
    private TextView mNameEdit;
    private TextView mSexEdit;
    private TextView mAgeEdit;
    private TextView mMailEdit;

    private ProgressDialog mProgressDialog;

    /**
     * Last profile known from the server. It is set by the get-profile reply and patched after a
     * successful update. While it is null, onClick blocks every edit, because updatePersonalInfo
     * reads the unchanged fields from it.
     */
    private GetPersonalInfoResponseUserInfo mCurrentInfo;

    private static final String LOG_TAG = SettingsFragment.class.getSimpleName();

    /**
     * Cached profile row queried by mUserId; when no row exists it stays null and both
     * showCacheView and saveChange do nothing.
     */
    PersonalInfo mPersonalInfo;
    private BaseDaoObject mPersonalInfoDao;

    /**
     * @return a new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Order matters. initData must run before initView, because showCacheView and the phone
        // view read mPersonalInfo and mUserId. getPersonalInfo runs last, because its reply writes
        // into the views that initView looks up.
        init(mRootView);
        return mRootView;

    }

    private void init(View v) {
        initData();
        initView(v);
        getPersonalInfo();
    }

    private void initData() {
        mContext = getActivity();
        mUserId = SettingUtil.getUserId(mContext);
        mPersonalInfoDao = new BaseDaoObject(mContext, PersonalInfo.class);
        mPersonalInfo = (PersonalInfo) mPersonalInfoDao.query(mUserId);
    }

    private void initView(View v) {
        v.findViewById(R.id.photo_view).setOnClickListener(this);
        v.findViewById(R.id.name_view).setOnClickListener(this);
        v.findViewById(R.id.sex_view).setOnClickListener(this);
        v.findViewById(R.id.age_view).setOnClickListener(this);
        v.findViewById(R.id.mail_view).setOnClickListener(this);
        mPhotoEdit = ((ImageView) v.findViewById(R.id.photo_edit));
        mNameEdit = (TextView) v.findViewById(R.id.name_edit);
        mSexEdit = (TextView) v.findViewById(R.id.sex_edit);
        mAgeEdit = (TextView) v.findViewById(R.id.age_edit);
        mMailEdit = (TextView) v.findViewById(R.id.mail_edit);

        showCacheView();

        // 电话号码
        TextView mTelView = (TextView) v.findViewById(R.id.phone_number);
        mTelView.setText(mUserId);

        // 选项选择器初始化
        pwOptions = new OptionsPopupWindow(getActivity());
        mInputDialog = new InputDialog(getActivity());
        // 时间选择器
        mTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH);
        // Year range offered by the birth-month picker.
        mTime.setRange(1970, 2016);
    }

    /**
     * A null argument means "unchanged", and that field is sent from mCurrentInfo instead. For
     * example, uploadImage passes only pic, so the request carries the new avatar URL plus the
     * name, birth month, sex and email currently held in mCurrentInfo.
     */
    private void updatePersonalInfo(final String name, final String sex, final String age,
                                    final String mail, final String pic) {

        UpdatePersonalInfoParams updatePersonalInfoParams = new UpdatePersonalInfoParams();
        updatePersonalInfoParams.setPhone(mUserId);
        updatePersonalInfoParams.setName((name == null ? mCurrentInfo.getName() : name));
        updatePersonalInfoParams.setBirthdate((age == null ? mCurrentInfo.getBirthdate() : age));
        updatePersonalInfoParams.setSex((sex == null ? mCurrentInfo.getSex() : sex));
        updatePersonalInfoParams.setEmail((mail == null ? mCurrentInfo.getEmail() : mail));
        updatePersonalInfoParams.setUser_head_pic((pic == null ? mCurrentInfo.getUser_head_pic() : pic));
        HttpRequest.getInstance().executorAsyncRequest(
                mContext,
                Api.UPDATE_PERSON_INFO.url, updatePersonalInfoParams,
                new HttpCallBackIntercept<UpdatePersonalInfoResponse>(getActivity(),
                        UpdatePersonalInfoResponse.class) {
                    @Override
                    public void onSuccess(UpdatePersonalInfoResponse obj) {
                        // Runs for every reply delivered here and merges only the non-null
                        // arguments into the cached row.
                        saveChange(name, sex, age, mail, pic);
                        // 更新成功后记下当前资料，下次修改在此基础上发送
                        if (obj != null && obj.getCode() == 0) {
                            mCurrentInfo.setName(updatePersonalInfoParams.getName());
                            mCurrentInfo.setBirthdate(updatePersonalInfoParams.getBirthdate());
                            mCurrentInfo.setSex(updatePersonalInfoParams.getSex());
                            mCurrentInfo.setEmail(updatePersonalInfoParams.getEmail());
                            mCurrentInfo.setUser_head_pic(updatePersonalInfoParams.getUser_head_pic());
                        }
                        // Turns the reply into a user-visible toast.
                        onUpdatePersonalInfoResponse(obj);
                    }

                    @Override
                    public void onFail(Object obj) {
                        Log.i("devtag", "obj");
                    }
                });
    }

    /**
     * Copies each non-null argument onto the cached row and stores it through the DAO. The birth
     * month goes to setBirthDate and the avatar URL to setUserAvater. Nothing is written when
     * there is no cached row.
     */
    private void saveChange(String name, String sex, String age, String mail, String pic) {
        if (mPersonalInfo != null && mPersonalInfoDao != null) {
            if (name != null) {
                mPersonalInfo.setName(name);
            }
            if (sex != null) {
                mPersonalInfo.setSex(sex);
            }
            if (age != null) {
                mPersonalInfo.setBirthDate(age);
            }
            if (mail != null) {
                mPersonalInfo.setEmail(mail);
            }
            if (pic != null) {
                mPersonalInfo.setUserAvater(pic);
            }
            mPersonalInfoDao.add(mPersonalInfo);
        }
    }


    /**
     * A null reply shows the generic request-failure toast. Code 0 shows a short success toast.
     * Any other code shows the whole response's toString in a long toast.
     */
    public void onUpdatePersonalInfoResponse(UpdatePersonalInfoResponse updatePersonalInfoResponse) {
        if (updatePersonalInfoResponse == null) {
            ToastUtil.showHttpReqFailToast(mContext, LOG_TAG);
            return;
        }
        if (updatePersonalInfoResponse.getCode() == 0) {
            ToastUtil.showShortToast(mContext, "更新成功！");
        } else {
            ToastUtil.showLongToast(mContext, updatePersonalInfoResponse.toString());
        }
    }

    /**
     * 客户端查询个人信息
     */
    private void getPersonalInfo() {

        // The profile is looked up by phone number only.
        GetPersonalInfoParams getPersonalInfoParams = new GetPersonalInfoParams();
        getPersonalInfoParams.setPhone(mUserId);
        HttpRequest.getInstance().executorAsyncRequest(
                getActivity(),
                Api.GET_PERSON_INFO.url, getPersonalInfoParams,
                new HttpCallBackIntercept<GetPersonalInfoResponse>(getActivity(),
                        GetPersonalInfoResponse.class) {
                    @Override
                    public void onSuccess(GetPersonalInfoResponse obj) {
                        if (obj != null) {
                            if (obj.getCode() == 0) {
                                if (obj.getData() != null
                                        && obj.getData().getUser() != null) {
                                    GetPersonalInfoResponseUserInfo info = obj.getData().getUser();
                                    // Storing the reply here is what unlocks editing in onClick
                                    // and supplies the unchanged fields for later updates.
                                    mCurrentInfo = info;

                                    ImageUtil.loadImage(
                                            info.getUser_head_pic(),
                                            mPhotoEdit, null);
                                    mNameEdit.setText(info.getName());
                                    mAgeEdit.setText(info.getBirthdate() + "");
                                    // Only the string "1" shows 男; any other value, including
                                    // null, shows 女. This matches sexEdit, where picking 男 sends
                                    // its index 1.
                                    mSexEdit.setText("1".equals(info.getSex()) ? "男" : "女");
                                    mMailEdit.setText(info.getEmail());
                                }
                            } else {
                                // A non-zero code passes the server message to onFail, and a null
                                // reply passes a fixed network message. A code-0 reply without
                                // user data leaves the views and mCurrentInfo untouched.
                                onFail(obj.getMsg());
                            }
                        } else {
                            onFail("网络请求失败，请检测网络");
                        }
                    }

                    @Override
                    public void onFail(Object obj) {
                        onFailLog(getActivity(), obj);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // The guard comes before the switch, so no editor opens and no event is tracked while the
        // server profile is missing.
        if (mCurrentInfo == null) {
            ToastUtil.showShortToast(getActivity(), "用户信息为空，无法编辑");
            return;
        }
        switch (view.getId()) {
            case R.id.photo_view:
                // Each branch records a custom tracking event through MtaUtils before opening its
                // editor.
                MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.setting_change_avater.toString());
                photoEdit();
                break;
            case R.id.name_view:
                MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.setting_change_nickname.toString());
                nameEdit();
                break;
            case R.id.sex_view:
                MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.setting_change_sex.toString());
                sexEdit();
                break;
            case R.id.age_view:
                MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.setting_change_birthday.toString());
                ageEdit();
                break;
            case R.id.mail_view:
                MtaUtils.trackCustomEvent(getActivity(), MtaCustomKey.setting_change_email.toString());
                mailEdit();
                break;
        }
    }

    /**
     * 编辑头像
     */
    private void photoEdit() {

        // The "avatar" action argument tells the dialog what it is editing. When the dialog is
        // dismissed, it hands its result Intent to uploadImage.
        PhotoEditDialog dialogFragment= new PhotoEditDialog();
        Bundle bundle = new Bundle();
        bundle.putString("action", "avatar");
        dialogFragment.setArguments(bundle);

        dialogFragment.setDismissCallBack(new PhotoEditDialog.DialogDismissCallBack() {
            @Override
            public void callBack(Intent data) {
                uploadImage(data);
            }
        });
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        dialogFragment.show(ft,"pd");
    }

    private void uploadImage(Intent data) {
        String path = data.getStringExtra("photoPath");
        ImageUtil.loadImage("file://"+path, mPhotoEdit, null);
        showProgressDialog();
        final RequestParams params = new RequestParams();
        try {
            // If the file is missing, the exception is only printed; the params then lack the
            // photo, and the upload below still runs.
            params.put("photoImage", new File(path), "multipart/form-data");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // upLoadImage waits for the uploaded image URL (null on failure), so it runs on its own
        // thread and the result comes back to the main thread; the progress dialog shows meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String imageUrl = HttpRequest.getInstance()
                        .upLoadImage(mContext, Api.UPLOAD_IMAGE.url, params);
                // The result is posted to the main looper because dismissing the dialog, showing
                // toasts and starting the profile update all touch UI objects.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (imageUrl != null) {
                            // Only the avatar changes; the new server URL is sent and the other
                            // fields come from mCurrentInfo.
                            updatePersonalInfo(null, null, null, null, imageUrl);
                        } else {
                            ToastUtil.showShortToast(getActivity(), "更新头像失败！");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 编辑昵称dialog
     */
    private void nameEdit() {
        // The single mInputDialog is shared by the name and email editors. Each open sets a new
        // title, prefills the current value and replaces the callback. The callback updates the
        // label first and then sends the change.
        mInputDialog.show();
        mInputDialog.setTitle("昵称");
        mInputDialog.setContent(mCurrentInfo.getName());
        mInputDialog.setInputCallBack(new InputDialog.InputCallBack() {
            @Override
            public void callBack(String s) {
                mNameEdit.setText(s);
                updatePersonalInfo(s, null, null, null, null);
            }
        });
    }

    /**
     * 编辑性别pw
     */
    private void sexEdit() {
        // List order is significant, because the selected index is sent as the sex code: 0 for 女,
        // 1 for 男.
        final ArrayList<String> options = new ArrayList<String>();
        options.add("女");
        options.add("男");
        pwOptions.setPicker(options);
        pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int i, int i1, int i2) {
                mSexEdit.setText(options.get(i));
                // For example, choosing 男 gives i = 1, so the sex code "1" is sent and later shown
                // as 男.
                updatePersonalInfo(null, i + "", null, null, null);
            }
        });

        pwOptions.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 编辑年龄pw
     */
    private void ageEdit() {
        // The stored birth date is expected as year-month, for example "1990-05". A null or
        // unparsable value throws and is caught, so the picker then opens at the current date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Date date;
        try {
            date = sdf.parse(mCurrentInfo.getBirthdate());
        } catch (Exception e) {
            date = new java.util.Date();
        }
        mTime.setTime(date);

        mTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The value is formatted back to yyyy-MM, so the next open of the picker parses it
                // with the same pattern.
                String time = getTime(date);
                mAgeEdit.setText(time);
                updatePersonalInfo(null, null, time, null, null);
            }
        });
        mTime.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0, date);
    }

    /**
     * Builds a new SimpleDateFormat on each call and returns the year-month text, for example
     * "1990-05".
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }

    /**
     * 编辑邮箱dialog
     */
    private void mailEdit() {
        mInputDialog.show();
        mInputDialog.setTitle("邮箱");
        mInputDialog.setContent(mCurrentInfo.getEmail());
        mInputDialog.setInputCallBack(new InputDialog.InputCallBack() {
            @Override
            public void callBack(String s) {
                mMailEdit.setText(s);
                updatePersonalInfo(null, null, null, s, null);
            }
        });
    }

    /**
     * The dialog is created once and then reused. Because it cannot be cancelled, the user waits
     * until uploadImage dismisses it, and it is only shown when not already visible.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage("上传中...");
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 显示缓存的个人信息
     */
    private void showCacheView() {
        // Fills the fields from the local row so something shows before the server replies. A null
        // birth date is shown as the text "null" because of the string concatenation.
        if (mPersonalInfo != null) {
            ImageUtil.loadImage(mPersonalInfo.getUserAvater(), mPhotoEdit, null);
            mNameEdit.setText(mPersonalInfo.getName());
            mSexEdit.setText("1".equals(mPersonalInfo.getSex()) ? "男" : "女");
            mMailEdit.setText(mPersonalInfo.getEmail());
            mAgeEdit.setText(mPersonalInfo.getBirthDate() + "");
        }
    }

}
