/*
 * Hosts TravelCircleFragment and shows a one-time overlay image until it is tapped. The overlay is
 * tracked by a flag in the "firstEntry" preferences. Activity results are forwarded to the
 * fragment. A receiver registered in onCreate and unregistered in finish() closes the screen when
 * a "book_guide_from_person_center" broadcast arrives.
 */
package top.talvenia.tourist.circlepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import top.talvenia.tourist.R;

public class TravelCircleActivity extends Activity {
    private TravelCircleFragment mFragment;
    private ImageView mImageView;
    private ReceiveBroadCast mReceiveBroadCast;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, TravelCircleActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_circle_activity_layout);
        registerBroadcast();
        mFragment = (TravelCircleFragment) getFragmentManager()
                .findFragmentById(R.id.circle_fragment);
        mImageView = (ImageView) findViewById(R.id.circle_float_view);
        // True until the overlay has been tapped once; the tap stores the flag, so later launches
        // skip it.
        if (getFirstFlag()) {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setFirstFlag();
                    mImageView.setVisibility(View.GONE);
                }
            });
        }
    }

    public void setFirstFlag() {
        SharedPreferences sp = getSharedPreferences("firstEntry", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("firstPost", true);
        // commit writes synchronously, so the flag is stored before the overlay is hidden.
        editor.commit();
    }

    public boolean getFirstFlag() {
        SharedPreferences sp = getSharedPreferences("firstEntry", Context.MODE_PRIVATE);
        // Inverted: a stored true means the overlay was already seen, and no stored value counts
        // as a first visit.
        return !sp.getBoolean("firstPost", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the fragment; super.onActivityResult is not called.
        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Pairs with registerBroadcast in onCreate; the receiver's own finish() call also passes
        // through here.
        unRegisterBroadcast();
        super.finish();
    }

    private void registerBroadcast() {
        mReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("book_guide_from_person_center");
        registerReceiver(mReceiveBroadCast, filter);
    }

    private void unRegisterBroadcast() {
        if (mReceiveBroadCast != null) {
            unregisterReceiver(mReceiveBroadCast);
        }
    }

    private class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action; the check repeats it before closing.
            if ("book_guide_from_person_center".equals(intent.getAction())) {
                TravelCircleActivity.this.finish();
            }
        }
    }
}
