/*
 * Declares the progress, completion and failure callbacks and the picture state codes, which the
 * adapter also reuses as its overall upload status.
 */
package top.talvenia.tourist.circlepage.gridview;

public abstract class PhotoUploadListener {
	public abstract void uploadProgress(int maxValue, int currValue);

	public abstract void onCompleteUpload();

	public abstract void onFailed(String message);

	public static final int READY = 0;

	public static final int UPLOADING = 1;

	public static final int COMPLETE = 2;

	public static final int FAILED = 4;
}
