package top.talvenia.tourist.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import top.talvenia.tourist.R;

/**
 * The picture viewer: one page per picture, an "n/m" counter, a tap closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageScanActivityTest {

    /**
     * The port comes from the system property stub.http.port, or 18080 when it is not set.
     */
    private static final String BASE = "http://127.0.0.1:" + Integer.getInteger("stub.http.port", 18080) + "/files/";

    @Test
    public void pagesCountFromStartPositionAndTapCloses() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(BASE + "demo_1_big.png", BASE + "demo_2_big.png",
                BASE + "guide_13900000001.png"));
        ImageScanActivity scan = Robolectric.buildActivity(ImageScanActivity.class,
                ImageScanActivity.createIntent(RuntimeEnvironment.getApplication(), 1, urls)).setup().get();
        TextView counter = (TextView) scan.findViewById(R.id.totalNum);
        ViewPager pager = (ViewPager) scan.findViewById(R.id.fullScreenViewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter.getText().toString());
        assertEquals(View.VISIBLE, counter.getVisibility());

        pager.setCurrentItem(2);
        // Runs the page-change callback that updates the counter.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", counter.getText().toString());
        assertFalse(scan.isFinishing());

        // every page is a picture; a tap on one closes the viewer
        pager.getChildAt(0).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void singlePictureHidesCounterAndBackCloses() {
        ImageScanActivity scan = Robolectric.buildActivity(ImageScanActivity.class,
                ImageScanActivity.createIntent(RuntimeEnvironment.getApplication(), 0,
                        new ArrayList<>(Arrays.asList(BASE + "guide_13900000001.png")))).setup().get();
        // The counter is INVISIBLE rather than GONE, so it still takes its space in the layout.
        assertEquals(View.INVISIBLE, scan.findViewById(R.id.totalNum).getVisibility());
        scan.findViewById(R.id.back_button).performClick();
        assertTrue(scan.isFinishing());
    }
}
