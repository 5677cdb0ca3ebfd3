/*
 * Robolectric tests of the profile screen against the stub server, run with native graphics so
 * bitmaps are encoded and decoded on real pixels. setUp registers a fresh stub user named 新游客,
 * opens SettingsActivity and waits until the nickname loaded from the stub is shown, so each test
 * starts from a known profile. Edits are made through the screen's dialogs and popup, and their
 * effect is checked both on the screen and on the stub's stored user via UserSession.stubUser. The
 * avatar test follows the whole chain of activity results: album chooser, CropActivity, then the
 * upload and the file the stub stores.
 */
package top.talvenia.tourist.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.talvenia.tourist.StubSession.idleUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import top.talvenia.tourist.R;
import top.talvenia.tourist.StubSession;
import top.talvenia.tourist.controller.activity.SettingsActivity;
import top.talvenia.tourist.widgets.CropActivity;
import top.talvenia.tourist.widgets.PhotoEditDialog;

/**
 * The profile screen (SettingsActivity) of a new user: nickname and sex edits, the empty nickname, and a new
 * avatar picked from the album, cropped and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsFragmentTest {

    /**
     * The phone number of the user made in setUp, which keys that user on the stub.
     */
    private String phone;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        UserSession.start();
        phone = StubSession.newUser("新游客");
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.name_edit);
        // The profile arrives asynchronously, so the test waits for the stub's nickname before
        // anything else.
        idleUntil(() -> "新游客".equals(name.getText().toString()));
        assertEquals(phone, ((TextView) activity.findViewById(R.id.phone_number)).getText().toString());
    }

    @Test
    public void nicknameThenSexKeepsBothOnTheStub() throws Exception {
        Dialog input = openNicknameDialog();
        ((EditText) input.findViewById(R.id.dialog_input)).setText("  小改  ");
        input.findViewById(R.id.submit).performClick();
        assertEquals("小改", ((TextView) activity.findViewById(R.id.name_edit)).getText().toString());
        // The toast appears only once the stub has answered the update.
        idleUntil(() -> "更新成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小改", UserSession.stubUser(phone).getName());

        // Clears the nickname edit's toast, so the wait below can only end on the sex update's own
        // toast.
        ShadowToast.reset();
        activity.findViewById(R.id.sex_view).performClick();
        // The sex choice is a PopupWindow, not a dialog, so it is found through the application's
        // shadow.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        LinearLayout options = (LinearLayout) picker.getContentView();
        assertEquals("女", ((TextView) options.getChildAt(0)).getText().toString());
        // Clicking the first option, 女, sets the field and sends the update.
        options.getChildAt(0).performClick();
        assertEquals("女", ((TextView) activity.findViewById(R.id.sex_edit)).getText().toString());
        idleUntil(() -> "更新成功！".equals(ShadowToast.getTextOfLatestToast()));

        // The stub stores 女 as "0".
        assertEquals("0", UserSession.stubUser(phone).getSex());
        // The sex update left the nickname from the earlier update in place.
        assertEquals("小改", UserSession.stubUser(phone).getName());
    }

    @Test
    public void anEmptyNicknameShowsTheToastAndSendsNothing() throws Exception {
        Dialog input = openNicknameDialog();
        ((EditText) input.findViewById(R.id.dialog_input)).setText("   ");
        input.findViewById(R.id.submit).performClick();
        assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refusal, for the user to type again.
        assertTrue(input.isShowing());
        // Gives an update request, had one been sent, 200 ms to reach the stub before it is
        // checked.
        UserSession.idleFor(200);
        // lastRequest may be null when nothing was sent; String.valueOf turns that into "null", so
        // the check fails only if the last request to that path carried this user's phone.
        assertTrue(!String.valueOf(StubSession.lastRequest("/user/update_personal_information")).contains(phone));
        assertEquals("新游客", UserSession.stubUser(phone).getName());

        input.findViewById(R.id.cancel).performClick();
        assertTrue(!input.isShowing());
    }

    @Test
    public void anAvatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
        String before = UserSession.stubUser(phone).getUser_head_pic();
        File picture = new File(activity.getFilesDir(), "album.jpg");
        // A 400 by 300 solid green picture, wider than tall, so cropping to a centred square has
        // something to cut.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 160, 90));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        activity.findViewById(R.id.photo_view).performClick();
        // Runs the main looper so the dialog fragment's transaction is committed and
        // findFragmentByTag can see it.
        StubSession.idle();
        PhotoEditDialog dialog = (PhotoEditDialog) activity.getFragmentManager().findFragmentByTag("pd");
        assertNotNull(dialog);
        dialog.getDialog().findViewById(R.id.albums_button).performClick();

        // the album answers with the picture
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, album.intent.getAction());
        // Answers the chooser as a picked file would, with a file URI; SettingsActivity then opens
        // the crop screen on it.
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // the crop screen opens on it; save keeps the centred square, at most 100 x 100
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen gets the plain file path, not the URI.
        assertEquals(picture.getAbsolutePath(), crop.intent.getStringExtra(CropActivity.CROP_IMAGE_URL));
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        View progress = cropActivity.findViewById(R.id.progress);
        // The crop screen loads the picture and hides its progress view when done; saving earlier
        // would have nothing to crop.
        idleUntil(() -> progress.getVisibility() == View.GONE);
        cropActivity.findViewById(R.id.save).performClick();
        assertTrue(cropActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        Intent cropped = shadowOf(cropActivity).getResultIntent();
        // OUTPUT_URL holds a file path, read here as one.
        File croppedFile = new File(cropped.getStringExtra(CropActivity.OUTPUT_URL));
        assertTrue(croppedFile.exists());

        // back on the profile: uploaded, then the new address saved on the stub
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        // The uploading dialog is shown before the upload's reply, so it must already be showing
        // here.
        Dialog uploading = ShadowDialog.getLatestDialog();
        assertTrue("the upload leaves the main thread free to show its dialog", uploading.isShowing());
        idleUntil(() -> "更新成功！".equals(ShadowToast.getTextOfLatestToast()));
        // It closes once the stub has answered.
        assertTrue(!uploading.isShowing());
        String after = UserSession.stubUser(phone).getUser_head_pic();
        assertNotEquals(before, after);
        // The photo dialog fragment has been removed as well.
        assertNull(activity.getFragmentManager().findFragmentByTag("pd"));

        // the stub serves back the cropped JPEG
        byte[] stored = download(after);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the stub holds a JPEG.
        assertEquals(0xff, stored[0] & 0xff);
        assertEquals(0xd8, stored[1] & 0xff);
        Bitmap avatar = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(avatar.getWidth(), avatar.getHeight());
        assertTrue(avatar.getWidth() <= 100);
        // The same byte count as the cropped file shows the stub kept the uploaded bytes as they
        // were.
        assertEquals(croppedFile.length(), stored.length);
    }

    private Dialog openNicknameDialog() {
        activity.findViewById(R.id.name_view).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        assertEquals("昵称", ((TextView) input.findViewById(R.id.title)).getText().toString());
        assertEquals("新游客", ((EditText) input.findViewById(R.id.dialog_input)).getText().toString());
        return input;
    }

    /**
     * Reads the whole body at the URL into memory, 4096 bytes at a time, until read signals the
     * end of the stream with -1.
     */
    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
