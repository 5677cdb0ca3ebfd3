/*
 * A full-width dialog anchored to the bottom of the screen. It shows the chosen guide type and
 * guide sex and offers three clickable options. Any click closes the dialog and passes the clicked
 * view to BookGuideCallBack, which tells the options apart by view id. The guide sex can be set
 * before or after the dialog is shown, because the text is refreshed once the views exist.
 */
package top.talvenia.tourist.controller.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.response.SlideBarConfigResponse;

/**
 * 首页"预约导游"的快捷选项：费用预估、我的优惠券、一键预约
 * 点击交给BookGuideCallBack处理
 */
public class QuickOptionDialog extends Dialog implements View.OnClickListener {

    public interface BookGuideCallBack {
        void onBookGuideDialogClick(View v);
    }

    private BookGuideCallBack mCallBack;
    private int mGuideType;
    /**
     * -1 means no preference; 0 and 1 are the two sexes, as showGuideSex displays them.
     */
    private int mGuideSex = -1;
    private TextView mGuideSexText;

    public QuickOptionDialog(Context context, BookGuideCallBack callBack, int guideType) {
        super(context);
        mCallBack = callBack;
        mGuideType = guideType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_quick_option);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The window spans the full width and is only as tall as its content, sitting at the
        // bottom edge.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ((TextView) findViewById(R.id.tv_guide_type)).setText("导游类型：" + getGuideTypeName());
        mGuideSexText = (TextView) findViewById(R.id.tv_guide_sex);
        showGuideSex();
        findViewById(R.id.tv_pay_evaluate).setOnClickListener(this);
        findViewById(R.id.tv_my_coupon).setOnClickListener(this);
        findViewById(R.id.btn_recommend_guide).setOnClickListener(this);
    }

    private String getGuideTypeName() {
        List<SlideBarConfigResponse.TagInfo> tagInfo = CommonVar.getInstance().getTagInfo();
        // mGuideType is a 1-based index into the tag list from CommonVar. For example, type 2 with
        // three tags reads tagInfo.get(1). A type outside 1 to size falls back to a fixed name,
        // and only type 2 gets the second name.
        if (mGuideType >= 1 && mGuideType <= tagInfo.size()) {
            return tagInfo.get(mGuideType - 1).getTagname();
        }
        return mGuideType == 2 ? "专业导游" : "全民导游";
    }

    /**
     * @param sex -1:不限 0:女 1:男
     */
    public void setGuideSex(int sex) {
        mGuideSex = sex;
        showGuideSex();
    }

    private void showGuideSex() {
        // This is null until onCreate runs, so setGuideSex before show only stores the value, and
        // onCreate later displays it.
        if (mGuideSexText != null) {
            mGuideSexText.setText("导游性别：" + (mGuideSex == 0 ? "女" : mGuideSex == 1 ? "男" : "不限"));
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses first and then calls back; with a null callback the click only closes the
        // dialog.
        dismiss();
        if (mCallBack != null) {
            mCallBack.onBookGuideDialogClick(v);
        }
    }
}
