/*
 * Robolectric tests that drive the travel circle's post editor against the stub session, from
 * opening it to checking what the stub stored. Each test starts from setUp, which clears
 * PhotoUtil's cached paths, logs in a new tourist and puts two images in the device's Camera
 * album. The helpers chain together: openEditor waits for the postable orders, pickInPicker goes
 * through the picker and hands its result back to the editor, and dragCell sends real touch events
 * to the photo grid. beijingPosts and get then read back from the stub what the editor sent.
 */
package top.talvenia.tourist.circlepage.circleedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.call;
import static top.talvenia.tourist.StubSession.idle;
import static top.talvenia.tourist.StubSession.text;
import static top.talvenia.tourist.StubSession.waitUntil;
import static top.talvenia.tourist.circlepage.CircleStubSession.LI_MING;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import top.talvenia.tourist.R;
import top.talvenia.tourist.circlepage.CircleStubSession;
import top.talvenia.tourist.circlepage.PlaceSelectActivity;
import top.talvenia.tourist.circlepage.TravelCircleActivity;
import top.talvenia.tourist.circlepage.TravelCircleFragment;
import top.talvenia.tourist.circlepage.gridview.GridViewAdapter;
import top.talvenia.tourist.circlepage.photo.ChoosePhotosActivity;
import top.talvenia.tourist.circlepage.photo.DeviceMediaProvider;
import top.talvenia.tourist.circlepage.photo.model.PhotosStore;
import top.talvenia.tourist.model.CommonVar;
import top.talvenia.tourist.model.api.newhttp.Api;
import top.talvenia.tourist.model.api.params.CirclePageParams.GetPlaceCircleParam;
import top.talvenia.tourist.model.api.response.CirclePageResponse.CircleInfoResponse;
import top.talvenia.tourist.model.api.response.GuidePictureData;
import top.talvenia.tourist.pulltorefresh.PullToRefreshListView;
import top.talvenia.tourist.utils.image.PhotoUtil;

/**
 * Writing a post from the travel circle: the order's guide, the text, photos picked from the
 * device's albums in the picker (and reordered in the grid), the upload of the photos and the post
 * to the stub, and the toasts for what is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleEditActivityTest {

    /**
     * Images placed in the Camera album before every test, so the picker always has at least two
     * photos to offer.
     */
    private File red;
    private File blue;

    @Before
    public void setUp() throws Exception {
        // a fresh app process: the photo folder is looked up again
        ReflectionHelpers.setStaticField(PhotoUtil.class, "photoPath", null);
        // Both static paths are cleared, so each test rebuilds them against its own fresh
        // application.
        ReflectionHelpers.setStaticField(PhotoUtil.class, "filePath", null);
        CircleStubSession.loginNewTourist();
        // The provider must be installed before take is called, so the images land in the albums
        // the picker reads.
        DeviceMediaProvider.install();
        // The two images differ in colour and orientation (800x600 and 600x800), so their copies
        // never have equal bytes.
        red = DeviceMediaProvider.take(RuntimeEnvironment.getApplication(), "Camera", "red", Color.RED, 800, 600);
        blue = DeviceMediaProvider.take(RuntimeEnvironment.getApplication(), "Camera", "blue", Color.BLUE, 600, 800);
    }

    @Test
    public void postWithTwoPhotosFromTwoPickerVisitsReorderedStoresBothInOrderAndShowsOnTop() throws Exception {
        // A finished order with this guide is what makes the editor offer exactly one guide
        // (checked below).
        CircleStubSession.finishedOrderWith(LI_MING);
        // located in 北京 (the map stores the served place's name)
        CommonVar.getInstance().setCurrentCity("北京");
        TravelCircleActivity circle = Robolectric.buildActivity(TravelCircleActivity.class,
                TravelCircleActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        PullToRefreshListView posts = (PullToRefreshListView) circle.findViewById(R.id.circle_list);
        // The circle's first load has to finish first, so the refresh that the returned result
        // starts can be told apart from it.
        waitUntil("circle", () -> !posts.isRefreshing());

        circle.findViewById(R.id.right_area).performClick();
        ShadowActivity.IntentForResult write = shadowOf(circle).getNextStartedActivityForResult();
        assertEquals(CircleEditActivity.class.getName(), write.intent.getComponent().getClassName());
        // The request code is kept in write, so receiveResult at the end routes the post's result
        // back to the circle.
        assertEquals(TravelCircleFragment.POST_CODE.intValue(), write.requestCode);
        CircleEditActivity edit = openEditor(write.intent);

        // the finished order's guide is offered; the located city is the place
        ViewGroup guides = (ViewGroup) edit.findViewById(R.id.guide_list);
        assertEquals(1, guides.getChildCount());
        assertEquals("李明", text(guides.getChildAt(0), R.id.guide_name));
        assertEquals("北京", ((TextView) edit.findViewById(R.id.place)).getText().toString());
        // Selecting the guide is required; without it the send click only shows the guide toast,
        // as the last test shows.
        guides.getChildAt(0).performClick();
        ((EditText) edit.findViewById(R.id.edit_input)).setText("两张照片：先红后蓝，再把蓝的拖到前面");

        // two visits to the picker, one photo each
        String first = pickInPicker(edit, 9, 0);
        String second = pickInPicker(edit, 8, 1);
        GridViewAdapter grid = (GridViewAdapter) gridView(edit).getAdapter();
        assertEquals(list(first, second), grid.getAllImageUrl());
        // Three cells: the two photos plus the trailing "+" cell that pickInPicker clicks.
        assertEquals(3, grid.getCount());

        // long-press the second photo and drag it onto the first
        dragCell(edit, 1, 0);
        assertEquals(list(second, first), grid.getAllImageUrl());

        edit.findViewById(R.id.right_area).performClick();
        // The editor finishes itself only after the upload and the post both succeed, so
        // isFinishing marks the end of the send.
        waitUntil("post sent", edit::isFinishing);
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        String postId = result.getStringExtra(TravelCircleFragment.POST_ID);
        assertNotNull(postId);

        // the stub holds the post with both photos, big and small, in the grid's order
        CircleInfoResponse.TripsInfo stored = beijingPosts().get(0);
        assertEquals(postId, stored.getTourid());
        assertEquals("两张照片：先红后蓝，再把蓝的拖到前面", stored.getDescription());
        assertEquals(LI_MING, stored.getGuidephone());
        assertEquals("北京", stored.getPlacename());
        List<GuidePictureData> pics = stored.getPiclist();
        assertEquals(2, pics.size());
        // The copies must differ, otherwise the order checks below would pass whatever the order.
        assertTrue(!java.util.Arrays.equals(Files.readAllBytes(new File(first).toPath()),
                Files.readAllBytes(new File(second).toPath())));
        // The big pictures hold the copies' exact bytes, in the dragged order: second first, then
        // first.
        assertArrayEquals(Files.readAllBytes(new File(second).toPath()), get(pics.get(0).getBigurl()));
        assertArrayEquals(Files.readAllBytes(new File(first).toPath()), get(pics.get(1).getBigurl()));
        // The small pictures are only checked for being non-empty, because their bytes are not the
        // copies' bytes.
        assertTrue(get(pics.get(0).getSmallurl()).length > 0);
        assertTrue(get(pics.get(1).getSmallurl()).length > 0);

        // back in the circle the new post is on top
        shadowOf(circle).receiveResult(write.intent, Activity.RESULT_OK, result);
        waitUntil("new post on top", () -> !posts.isRefreshing() && posts.getRefreshableView().getAdapter().getCount() > 0
                && "两张照片：先红后蓝，再把蓝的拖到前面".equals(text(
                posts.getRefreshableView().getAdapter().getView(0, null, posts.getRefreshableView()), R.id.content)));
    }

    @Test
    public void failedPhotoUploadPostsNothingAndKeepsEditorOpen() throws Exception {
        CircleStubSession.finishedOrderWith(LI_MING);
        CommonVar.getInstance().setCurrentCity("北京");
        CircleEditActivity edit = openEditor(CircleEditActivity.createIntent(RuntimeEnvironment.getApplication()));
        ((ViewGroup) edit.findViewById(R.id.guide_list)).getChildAt(0).performClick();
        ((EditText) edit.findViewById(R.id.edit_input)).setText("照片传不上去的时候");
        pickInPicker(edit, 9, 0);

        // the picture storage cannot be reached while the photo goes up
        String endpoint = System.getProperty("oss.endpoint");
        // For the duration of the click the property points at port 1 on the loopback address, so
        // the photo upload cannot connect; finally restores the earlier value for later tests.
        System.setProperty("oss.endpoint", "http://127.0.0.1:1/oss");
        try {
            edit.findViewById(R.id.right_area).performClick();
            // The latest dialog is the one the send click opened; the test waits until it is
            // dismissed, which marks the failed upload as over.
            Dialog uploading = ShadowDialog.getLatestDialog();
            assertTrue(uploading.isShowing());
            waitUntil("upload over", () -> !uploading.isShowing());
        } finally {
            System.setProperty("oss.endpoint", endpoint);
        }
        // No post in the stub's list carries this text, so nothing was posted after the failure.
        for (CircleInfoResponse.TripsInfo post : beijingPosts()) {
            assertNotEquals("照片传不上去的时候", post.getDescription());
        }
        assertFalse(edit.isFinishing());
    }

    /**
     * Each fix uncovers the next toast, so the test also pins the editor's check order: order,
     * text, photos, place, guide.
     */
    @Test
    public void eachMissingFieldShowsItsToast() throws Exception {
        // without a finished order there is nothing to post for
        CircleEditActivity none = openEditor(CircleEditActivity.createIntent(RuntimeEnvironment.getApplication()));
        // With no order the empty state stays visible, and sending stops at the order check.
        assertEquals(View.VISIBLE, none.findViewById(R.id.loading_empty_view).getVisibility());
        none.findViewById(R.id.right_area).performClick();
        assertEquals("没有可发布的订单", ShadowToast.getTextOfLatestToast());

        // located where the circle has no place
        CircleStubSession.finishedOrderWith(LI_MING);
        // A city where the circle has no place leaves the place field empty, which triggers the
        // place toast later.
        CommonVar.getInstance().setCurrentCity("拉萨");
        CircleEditActivity edit = openEditor(CircleEditActivity.createIntent(RuntimeEnvironment.getApplication()));
        assertEquals(View.GONE, edit.findViewById(R.id.loading_empty_view).getVisibility());
        edit.findViewById(R.id.right_area).performClick();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.edit_input)).setText("没有照片");
        edit.findViewById(R.id.right_area).performClick();
        assertEquals("请上传图片！", ShadowToast.getTextOfLatestToast());

        pickInPicker(edit, 9, 0);
        edit.findViewById(R.id.right_area).performClick();
        assertEquals("请选择地区！", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.place).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PlaceSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        PlaceSelectActivity places = Robolectric.buildActivity(PlaceSelectActivity.class, pick.intent).setup().get();
        ListView list = (ListView) places.findViewById(R.id.place_select_list);
        // The first place in the list is clicked; the picker's own result code and intent are
        // passed back as the editor would get them.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(edit).receiveResult(pick.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("北京", ((TextView) edit.findViewById(R.id.place)).getText().toString());
        edit.findViewById(R.id.right_area).performClick();
        // The guide was never clicked in this test, so the guide check is the one that fails last,
        // and the editor stays open.
        assertEquals("请选择对应导游！", ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private static CircleEditActivity openEditor(Intent intent) throws Exception {
        // After setup the orders load on their own; the wait ends on either outcome: loading view
        // gone (orders shown) or empty view visible (none).
        CircleEditActivity edit = Robolectric.buildActivity(CircleEditActivity.class, intent).setup().get();
        waitUntil("postable orders", () -> edit.findViewById(R.id.loading_empty_view).getVisibility() == View.GONE
                || edit.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        return edit;
    }

    /**
     * The "+" cell opens the picker for the photos still allowed; the photo at index in the
     * camera album is checked and confirmed; the picker's answer comes back to the editor. Returns
     * the picked copy's path.
     */
    private static String pickInPicker(CircleEditActivity edit, int allowed, int index) throws Exception {
        GridView grid = gridView(edit);
        // The last cell is always the "+" cell, so count - 1 reaches it whatever number of photos
        // the grid already holds.
        cell(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.photo_add_view).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ChoosePhotosActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(ChoosePhotosActivity.CHOOSE_PHOTO_CODE, pick.requestCode);
        // The picker is told how many photos may still be added; a mismatch means the editor
        // miscounted the grid.
        assertEquals(allowed, pick.intent.getIntExtra(ChoosePhotosActivity.MAX_COUNT, 0));

        ActivityController<ChoosePhotosActivity> controller =
                Robolectric.buildActivity(ChoosePhotosActivity.class, pick.intent).setup();
        ChoosePhotosActivity picker = controller.get();
        ListView photos = (ListView) picker.findViewById(R.id.photos_listview);
        // Four photos per row: index 0 is row 0, touch_area1; index 5 would be row 1, touch_area2.
        View row = photos.getAdapter().getView(index / 4, null, photos);
        int[] areas = {R.id.touch_area1, R.id.touch_area2, R.id.touch_area3, R.id.touch_area4};
        row.findViewById(areas[index % 4]).performClick();
        // Checking a photo starts a copy; confirming before PhotosStore reports it finished could
        // return no path.
        waitUntil("picked photo copied", PhotosStore.getInstance()::isSaveFinish);
        picker.findViewById(R.id.confirm_upload).performClick();
        waitUntil("picked photos saved", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        ArrayList<String> paths = data.getStringArrayListExtra(ChoosePhotosActivity.IMAGES_PATH);
        // Exactly one path is returned, since only one photo was checked.
        assertEquals(1, paths.size());
        // The picker is taken through to destroy, so it does not remain alive during later picker
        // visits.
        controller.pause().stop().destroy();

        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, data);
        // Running the main looper lets the editor add the new path to the grid before the caller
        // inspects it.
        idle();
        return paths.get(0);
    }

    private static GridView gridView(Activity edit) {
        return (GridView) edit.findViewById(R.id.photo_grid);
    }

    private static View cell(GridView grid, int i) {
        // A laid-out child is found by subtracting the first visible position, e.g. item 5 with
        // first visible 3 is child 2; otherwise getChildAt gives null and the adapter builds a
        // view for the cell.
        View shown = grid.getChildAt(i - grid.getFirstVisiblePosition());
        return shown != null ? shown : grid.getAdapter().getView(i, null, grid);
    }

    /** A finger holds cell from, waits for the drag to start and moves onto cell to. */
    private static void dragCell(Activity edit, int from, int to) throws Exception {
        GridView grid = gridView(edit);
        // Cell centres are valid only once every cell is laid out with a width, so the wait covers
        // both.
        waitUntil("grid laid out", () -> grid.getChildCount() == grid.getAdapter().getCount()
                && grid.getChildAt(0).getWidth() > 0);
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        // Touches go to cell centres, e.g. a cell at left 0 and width 200 gives x 100.
        float ax = a.getLeft() + a.getWidth() / 2f;
        float ay = a.getTop() + a.getHeight() / 2f;
        float bx = b.getLeft() + b.getWidth() / 2f;
        float by = b.getTop() + b.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ax, ay, 0));
        // Holding still for 300 ms on the main looper is what starts the long-press drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // the finger wavers down a little (as fingers do) before going over to the other cell
        float[][] path = {{ax, ay + 30}, {(ax + bx) / 2, (ay + by) / 2 + 15}, {bx, by}};
        for (float[] p : path) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, p[0], p[1], 0));
            // Every move is followed by 250 ms of main looper time, so the grid can react before
            // the next event.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // The finger is lifted on the target centre, where the drop happens; the final idle lets
        // the grid apply it.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, bx, by, 0));
        idle();
    }

    private static List<CircleInfoResponse.TripsInfo> beijingPosts() throws Exception {
        GetPlaceCircleParam param = new GetPlaceCircleParam();
        // Reads the posts as the logged-in user, the same one the editor posted as.
        param.setPhone(CommonVar.getInstance().getUserId());
        param.setPlaceid(1);
        return call(Api.GET_ALL_TRIPS, param, CircleInfoResponse.class).getData().getTrips();
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 response fails with the URL as the message, before any body is read.
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // The body is read in 8 KB chunks until read signals the end, then returned as one
            // array.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Builds an ArrayList, so equals compares it element by element with the grid's list of image
     * URLs.
     */
    private static List<String> list(String... items) {
        List<String> l = new ArrayList<>();
        for (String s : items) {
            l.add(s);
        }
        return l;
    }
}
