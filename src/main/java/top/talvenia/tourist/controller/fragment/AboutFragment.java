/*
 * Shows an about screen with the installed version name and an entry that opens LawActivity.
 */
package top.talvenia.tourist.controller.fragment;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import top.talvenia.tourist.R;
import top.talvenia.tourist.controller.activity.LawActivity;

/**
 * 关于：应用名称、版本号，以及法律条款入口
 */
public class AboutFragment extends Fragment implements View.OnClickListener {

    public static Fragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        TextView tvVersion = (TextView) v.findViewById(R.id.tv_about_version);
        // The prefix is shown even when the lookup fails and returns an empty string.
        tvVersion.setText("版本 " + getVersionName());
        v.findViewById(R.id.ll_about_law).setOnClickListener(this);
        return v;
    }

    private String getVersionName() {
        try {
            // Reads versionName from this app's own package info; the flags value 0 requests no
            // extra data.
            return getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        // Only the law entry is wired to this listener, so other ids fall through.
        switch (v.getId()) {
            case R.id.ll_about_law:
                LawActivity.activityStart(getActivity());
                break;
        }
    }
}
