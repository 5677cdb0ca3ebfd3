/*
 * Opens WebViewActivity the way callers do: activityStart is called on a plain caller activity,
 * and the screen is then built from the intent that call started. Checks that the url is loaded
 * into the fragment's WebView and that AppTitleBar shows the title. Also checks that a volume key
 * leaves the page open, while back and the title bar's left area close it.
 */
package top.talvenia.tourist.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import top.talvenia.tourist.R;
import top.talvenia.tourist.widgets.AppTitleBar;

/**
 * A link opened through WebViewActivity.activityStart: the page loads url_key, the title bar shows
 * title_key, and the keys and the 返回 button leave the page as a user expects.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private WebViewActivity open(String url, String title) {
        // A bare caller activity is enough, since only its started intent is used.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.activityStart(caller, url, title);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // Runs the main looper's pending tasks so the load and the title are in place before the
        // checks read them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String title(Activity activity) {
        return ((AppTitleBar) activity.findViewById(R.id.title_bar)).getTitle();
    }

    @Test
    public void loadsTheUrlUnderItsTitleAndOnlyBackClosesIt() {
        String url = "http://tourguide.example/rule/info.html";
        WebViewActivity activity = open(url, "旅游优惠说明");

        WebView webView = activity.mWebViewFragment.mWebView;
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("旅游优惠说明", title(activity));

        // a volume key leaves the page open
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Keys other than back are passed on without finishing the page.
        assertFalse(activity.isFinishing());

        // back with no page history closes it
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLongTitleIsCutAndTheBackButtonClosesThePage() {
        WebViewActivity activity = open("http://guide-contact.example/contact.html", "一二三四五六七八九十");
        // A ten-character title is cut to its first eight characters plus "...".
        assertEquals("一二三四五六七八...", title(activity));

        // The title bar's left area acts as the 返回 button and must finish the page.
        activity.findViewById(R.id.left_area).performClick();
        assertTrue(activity.isFinishing());
    }
}
