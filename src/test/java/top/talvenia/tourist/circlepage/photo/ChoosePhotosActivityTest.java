/*
 * Drives the photo picker under Robolectric against three pictures put into the device's media
 * store: one in a Screenshots album and two in the Camera album. Each test reads the photo grid by
 * building row 0 afresh from the list's adapter. It then taps that row's touch areas and images or
 * the picker's own buttons, and checks visibility, the confirm button's count label, toasts and
 * the activity result. setUp's limit of one photo is what makes a second pick fail and keeps the
 * label at n\1.
 */
package top.talvenia.tourist.circlepage.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.idle;
import static top.talvenia.tourist.StubSession.text;
import static top.talvenia.tourist.StubSession.waitUntil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.photo.model.PhotosStore;
import top.talvenia.tourist.utils.image.ImageProcessor;
import top.talvenia.tourist.utils.image.PhotoUtil;

/**
 * The photo picker over the device's albums: the camera album first, the limit of photos still
 * allowed, browsing one photo, the album list, and the confirmed copies.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoosePhotosActivityTest {

    private ChoosePhotosActivity picker;

    @Before
    public void setUp() throws Exception {
        // PhotoUtil keeps these paths in static fields, which outlive a single test; clearing them
        // makes each test derive its paths again from its own application.
        ReflectionHelpers.setStaticField(PhotoUtil.class, "photoPath", null);
        ReflectionHelpers.setStaticField(PhotoUtil.class, "filePath", null);
        Application app = RuntimeEnvironment.getApplication();
        // The provider is installed before any picture is taken; each take call adds one picture
        // to the named album, which is why the album list later counts one Screenshots photo.
        DeviceMediaProvider.install();
        DeviceMediaProvider.take(app, "Screenshots", "shot", Color.GREEN, 400, 300);
        DeviceMediaProvider.take(app, "Camera", "red", Color.RED, 800, 600);
        DeviceMediaProvider.take(app, "Camera", "blue", Color.BLUE, 600, 800);
        // MAX_COUNT of 1 is the limit in every confirm label below: the label reads the selected
        // count, a backslash, then this limit, so one pick gives 确认 over 1\1.
        Intent intent = new Intent(app, ChoosePhotosActivity.class).putExtra(ChoosePhotosActivity.MAX_COUNT, 1);
        // setup() runs the picker through create, start and resume before any test line touches
        // it.
        picker = Robolectric.buildActivity(ChoosePhotosActivity.class, intent).setup().get();
    }

    @Test
    public void picksNoMoreThanAllowedAndConfirmsSavedCopy() throws Exception {
        // This row is built before any pick; later checks call row() again because a View built
        // earlier keeps its old state.
        View row = row();
        assertEquals(View.VISIBLE, row.findViewById(R.id.custom_rl2).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.custom_rl3).getVisibility());
        Button confirm = (Button) picker.findViewById(R.id.confirm_upload);

        // Confirming with nothing picked is refused with a toast.
        picker.findViewById(R.id.confirm_upload).performClick();
        assertEquals("拍张照吧!", ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.touch_area1).performClick();
        assertEquals(View.VISIBLE, row().findViewById(R.id.custom_check1).getVisibility());
        assertEquals("确认\n1\\1", confirm.getText().toString());
        // With the one allowed photo already picked, a second pick is refused: a toast appears and
        // the label stays at 1\1.
        row().findViewById(R.id.touch_area2).performClick();
        assertEquals("最多只能选择1张照片!", ShadowToast.getTextOfLatestToast());
        assertEquals("确认\n1\\1", confirm.getText().toString());

        // the photo dropped from the strip below can be swapped for the other one
        ViewGroup strip = (ViewGroup) picker.findViewById(R.id.selected_images_container);
        assertEquals(View.VISIBLE, strip.getChildAt(0).getVisibility());
        // Cancelling the thumbnail in the strip unselects that photo, which drops the count to 0
        // and hides the strip slot, so the second photo can then be picked.
        strip.getChildAt(0).findViewById(R.id.thumb_image_cancel).performClick();
        assertEquals("确认\n0\\1", confirm.getText().toString());
        assertEquals(View.GONE, strip.getChildAt(0).getVisibility());
        row().findViewById(R.id.touch_area2).performClick();

        // 确认 once the copy is saved, as a user does after seeing the thumbnail
        waitUntil("copy saved", PhotosStore.getInstance()::isSaveFinish);
        confirm.performClick();
        // The picker is polled until it finishes, and only then are its result code and result
        // intent read.
        waitUntil("saved copy", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // IMAGES_PATH carries the copies' paths; one pick gives one path, which must lie under
        // PhotoUtil's photo directory and point at a non-empty file.
        ArrayList<String> paths = shadowOf(picker).getResultIntent().getStringArrayListExtra(ChoosePhotosActivity.IMAGES_PATH);
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).startsWith(PhotoUtil.getPhotoPath(picker)));
        assertTrue(ImageProcessor.isPhotoPathValid(paths.get(0)));
        assertTrue(new File(paths.get(0)).length() > 0);
    }

    @Test
    public void browsingSelectsFromThePagerAndAlbumListSwitchesAlbum() throws Exception {
        // Tapping the image itself, not its touch area, opens the full-screen browser on that
        // photo and hides the title bar.
        row().findViewById(R.id.custom_image2).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.browse_viewpager).getVisibility());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.browse_unselect).getVisibility());
        // Selecting from the browser swaps its unselect mark for the select mark and also checks
        // the photo in the grid row.
        picker.findViewById(R.id.browse_unselect).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.browse_select).getVisibility());
        assertEquals(View.VISIBLE, row().findViewById(R.id.custom_check2).getVisibility());

        // Back while browsing only closes the browser: the title bar returns and the picker does
        // not finish.
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.browse_viewpager).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.title_bar).getVisibility());
        assertTrue(!picker.isFinishing());

        // the album list names each album with its count; picking one shows its photos
        picker.findViewById(R.id.right_area).performClick();
        // right_area opens the album list as a popup; the application shadow hands back the latest
        // popup shown.
        PopupWindow albums = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(albums.isShowing());
        ListView names = (ListView) albums.getContentView().findViewById(R.id.pop_list);
        // The Screenshots row is searched by name rather than fixed, since only names and counts
        // are checked, not the order; the index stays -1 if no such row exists.
        int screenshots = -1;
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            View album = names.getAdapter().getView(i, null, names);
            if ("Screenshots".equals(text(album, R.id.pop_item_cate))) {
                assertEquals("(1)", text(album, R.id.pop_item_num));
                screenshots = i;
            }
        }
        names.performItemClick(names.getAdapter().getView(screenshots, null, names), screenshots, screenshots);
        // idle() runs the work posted by the album switch before the popup and the new grid are
        // checked.
        idle();
        assertTrue(!albums.isShowing());
        View row = row();
        // The Screenshots album holds one photo, so its first row fills the first cell and leaves
        // the second empty.
        assertEquals(View.VISIBLE, row.findViewById(R.id.custom_rl1).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.custom_rl2).getVisibility());
    }

    @Test
    public void photoTakenWhileThePickerWasGoneIsAddedWhenItComesBack() throws Exception {
        // a camera app is installed; the capture tile opens it
        ResolveInfo camera = new ResolveInfo();
        // This ResolveInfo makes the package manager resolve the image capture intent to an
        // installed camera activity.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(picker.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // A new picker is built after the camera is registered, from the same intent as setUp's
        // picker.
        ActivityController<ChoosePhotosActivity> shown =
                Robolectric.buildActivity(ChoosePhotosActivity.class, picker.getIntent()).setup();
        picker = shown.get();
        row().findViewById(R.id.capture).performClick();
        // The capture tile starts the camera for a result; that intent is kept so the result can
        // be matched back to it.
        Intent shot = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());

        // the system drops the picker while the camera is open and brings it back from its saved state
        Bundle saved = new Bundle();
        // Pausing and stopping before saving state mirrors the system dropping a backgrounded
        // activity; the bundle then seeds a brand new picker.
        shown.pause().stop().saveInstanceState(saved);
        picker = Robolectric.buildActivity(ChoosePhotosActivity.class, picker.getIntent()).setup(saved).get();
        // The camera answers with a small bitmap in the data extra; the recreated picker saves and
        // selects it, which brings the label to 1\1.
        shadowOf(picker).receiveResult(shot, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));

        assertEquals("确认\n1\\1", ((Button) picker.findViewById(R.id.confirm_upload)).getText().toString());
        // cameraPath, written into the bundle by the first picker, names the file the photo was
        // saved to; it must be non-empty and under PhotoUtil's photo directory.
        String path = saved.getString("cameraPath");
        assertTrue(path.startsWith(PhotoUtil.getPhotoPath(picker)));
        assertTrue(new File(path).length() > 0);
    }

    /**
     * Builds row 0 of the photo list from its adapter on each call, so it always reflects the
     * current selection and album.
     */
    private View row() {
        ListView photos = (ListView) picker.findViewById(R.id.photos_listview);
        return photos.getAdapter().getView(0, null, photos);
    }
}
