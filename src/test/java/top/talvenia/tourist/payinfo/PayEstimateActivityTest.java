/*
 * Opens PayEstimateActivity with two tags built from TAG and checks the estimate text after each
 * choice. radio_two switches to the group fragment, and slideToStop drags a fragment's slider to a
 * stop with real touch events. The asserted sums follow from TAG's prices in yuan: 30 an hour, 90
 * an hour for the group, and 5 for each insured person. Each check idles the main looper so the
 * recalculated text is shown before it is read.
 */
package top.talvenia.tourist.payinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import top.talvenia.tourist.R;
import top.talvenia.tourist.model.api.response.SlideBarConfigResponse;

/**
 * The local price estimate for a guide type: the sum shown on opening, and after moving a slider.
 */
@RunWith(RobolectricTestRunner.class)
public class PayEstimateActivityTest {

    // a type whose group price (for at least 3 people) is 90 yuan an hour
    private static final String TAG = "{\"tagid\":2,\"tagname\":\"专业导游\",\"moneyonehour\":3000,"
            + "\"moneyonehourext\":9000,\"minpersion\":3,\"safetypay\":500}";

    @Test
    public void opensWithTheSumForOneHourAndOneInsured() {
        PayEstimateActivity estimate = open();
        // One hour for one person plus one insured: 30 + 5 = 35.
        assertEquals("¥35", cost(estimate));

        estimate.findViewById(R.id.radio_two).performClick();
        idle();
        // The group price for one hour plus one insured: 90 + 5 = 95.
        assertEquals("¥95", cost(estimate));
    }

    @Test
    public void groupEstimatePricesMinpersionPeopleFromTheFirstSliderMove() {
        PayEstimateActivity estimate = open();
        estimate.findViewById(R.id.radio_two).performClick();
        idle();

        // time slider to its second stop: 2 hours for the minimum of 3 people, 1 insured
        slideToStop(fragmentView(estimate, MoreThanThreeFragment.class).findViewById(R.id.person_time), 1);
        // 2 × 90 + 5 = 185.
        assertEquals("¥185", cost(estimate));

        // 3 + 2 people for those 2 hours
        slideToStop(fragmentView(estimate, MoreThanThreeFragment.class).findViewById(R.id.person_number), 1);
        // The two people above the minimum add 2 × 2 × 30 = 120, so 185 + 120 = 305.
        assertEquals("¥305", cost(estimate));
    }

    @Test
    public void smallGroupEstimateFollowsTimeAndInsuredSliders() {
        PayEstimateActivity estimate = open();
        View less = fragmentView(estimate, LessThanThreeFragment.class);
        // 4 × 30 + 5 = 125.
        slideToStop(less.findViewById(R.id.person_time), 2);
        // 4 hours and 1 insured
        assertEquals("¥125", cost(estimate));
        // The third stop means 3 insured, so 4 × 30 + 3 × 5 = 135.
        slideToStop(less.findViewById(R.id.person_security), 2);
        assertEquals("¥135", cost(estimate));
    }

    private PayEstimateActivity open() {
        ArrayList<SlideBarConfigResponse.TagInfo> tags = new ArrayList<>();
        // The copy with tagid 1 makes two distinct types, and 2 is passed to createIntent.
        tags.add(new Gson().fromJson(TAG.replace("\"tagid\":2", "\"tagid\":1"), SlideBarConfigResponse.TagInfo.class));
        tags.add(new Gson().fromJson(TAG, SlideBarConfigResponse.TagInfo.class));
        PayEstimateActivity estimate = Robolectric.buildActivity(PayEstimateActivity.class,
                PayEstimateActivity.createIntent(RuntimeEnvironment.getApplication(), tags, 2)).setup().get();
        // Lets the looper run what setup posted, so the first sum is on screen.
        idle();
        return estimate;
    }

    /**
     * Drags the bar's slider with the finger to stop `stop` (just right of that edge of the ruler's cells, or
     * as far right as it goes for the last stop) and lets go.
     */
    private static void slideToStop(View bar, int stop) {
        View slider = bar.findViewById(R.id.time_left_slide);
        ArrayList<View> cells = new ArrayList<>();
        int[] ids = {R.id.time_one_cov, R.id.time_two_cov, R.id.time_three_cov, R.id.time_four_cov,
                R.id.time_five_cov, R.id.time_six_cov, R.id.time_seven_cov};
        // Cells a bar does not have are skipped, so bars with fewer than seven cells work too.
        for (int id : ids) {
            View cell = bar.findViewById(id);
            if (cell != null) cells.add(cell);
        }
        View last = cells.get(cells.size() - 1);
        // Stop 1 aims 2 px right of the second cell's left edge. A stop past the last cell aims at
        // the last cell's right edge, less half the slider's width and 1 px, so the slider's
        // centre stays on the bar.
        float target = stop < cells.size() ? cells.get(stop).getX() + 2
                : last.getX() + last.getWidth() - slider.getWidth() / 2f - 1;
        // Touches land on the slider's centre in its own coordinates.
        float from = slider.getWidth() / 2f;
        float y = slider.getHeight() / 2f;
        // dx is the distance from the slider's centre, in the bar's coordinates, to the target, so
        // moving the touch by dx carries the centre there.
        float dx = target - (slider.getX() + from);
        // Down, move and up share one down time and are 50 ms apart, forming a single gesture.
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, from + dx, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, from + dx, y, 0));
        // 500 ms of looper time lets the slider settle and the estimate update before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static View fragmentView(PayEstimateActivity estimate, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the given type, or fails the test if none was
        // added.
        for (Fragment f : estimate.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not added");
    }

    private static String cost(PayEstimateActivity estimate) {
        return ((TextView) estimate.findViewById(R.id.tv_calc_method)).getText().toString();
    }

    private static void idle() {
        // 100 ms of looper time is enough for the posted recalculation after a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
