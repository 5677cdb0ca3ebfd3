/*
 * Relays a camera capture for its caller. It starts the system image-capture activity once,
 * writing to the URI given as this intent's data. It then hands the camera's result code and data
 * back and finishes.
 */
package top.talvenia.tourist.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.MediaStore;

public class CameraActivity extends Activity {
	private static final String ALREADY = "Already";
	public static final int PHOTO_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The flag is written into this activity's own intent, so a later onCreate that sees that
		// intent skips starting a second capture.
		if (!this.getIntent().getBooleanExtra(ALREADY, false)) {
			this.getIntent().putExtra(ALREADY, true);
			Intent todo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			todo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			todo.putExtra(MediaStore.EXTRA_OUTPUT, this.getIntent().getData());
			todo.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			startActivityForResult(todo, PHOTO_CODE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Each result is forwarded unchanged whatever its request code.
		super.onActivityResult(requestCode, resultCode, intent);

		setResult(resultCode, intent);
		this.finish();
	}
}
