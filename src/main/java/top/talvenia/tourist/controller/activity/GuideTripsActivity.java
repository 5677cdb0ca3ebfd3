/*
 * Shows the guide-trips layout and keeps references to its title bar and GuideTripView. Beyond
 * looking them up, no listeners or data are set here.
 */
package top.talvenia.tourist.controller.activity;

import android.app.Activity;
import android.os.Bundle;

import top.talvenia.tourist.R;
import top.talvenia.tourist.guidetrip.GuideTripView;
import top.talvenia.tourist.widgets.AppTitleBar;

public class GuideTripsActivity extends Activity {

    private AppTitleBar mTitleBar;
    private GuideTripView mGuideTripView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_trips);

        mTitleBar = (AppTitleBar) findViewById(R.id.title_bar);

        mGuideTripView = (GuideTripView) findViewById(R.id.root_view);
    }

}
