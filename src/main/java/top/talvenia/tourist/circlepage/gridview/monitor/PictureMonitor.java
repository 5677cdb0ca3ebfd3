/*
 * Reports a bean's picture status to a PhotoUploadListener. A known path counts as complete at
 * once. Otherwise the listener is offered to the PhotoUpload singleton, and if that call returns
 * false the stored state decides: state 2 gives onCompleteUpload and any other state gives
 * onFailed(null). PhotoImageListener adapts those upload callbacks to a ShowPictureListener,
 * forwarding progress, the path on completion, and failures together with their picture info.
 */
package top.talvenia.tourist.circlepage.gridview.monitor;

import top.talvenia.tourist.circlepage.gridview.GridViewItemBean;
import top.talvenia.tourist.circlepage.gridview.PhotoUpload;
import top.talvenia.tourist.circlepage.gridview.PhotoUploadListener;
import top.talvenia.tourist.circlepage.gridview.PostPicInfo;

public class PictureMonitor {

    /**
     * uploadPhotoListener is called without a null check once the bean and its info are present,
     * so it must be non-null then; a null bean or null info produces no callback at all.
     */
    public static void showPicture(GridViewItemBean itemBean, PhotoUploadListener uploadPhotoListener) {

        if (itemBean != null && itemBean.picInfo != null) {
            if (itemBean.picInfo.getPicPath() != null) {
                uploadPhotoListener.onCompleteUpload();
            } else {
                uploadPictureState(itemBean.picInfo, uploadPhotoListener);
            }
        }
    }

    private static void uploadPictureState(final PostPicInfo picInfo, final PhotoUploadListener uploadPhotoListener) {

        if (!PhotoUpload.getInstance().setUploadPhotoListener(picInfo, uploadPhotoListener)) {

            switch (picInfo.getState()) {
                case 2: {
                    uploadPhotoListener.onCompleteUpload();
                    break;
                }
                default: {
                    // The message is null here, so a PhotoImageListener forwards a null errMsg.
                    uploadPhotoListener.onFailed(null);
                }
            }
        }
    }

    public static interface ShowPictureListener {
        public void uploadProgress(int maxProgress, int currProgress);
        public void localPictureUrl(String path);
        public void networkPictureUrl(String picId);
        public void onFailed(final PostPicInfo picInfo, String errMsg);
    }

    public static class PhotoImageListener extends PhotoUploadListener {

        private PostPicInfo postPicInfo;
        private ShowPictureListener showPictureListener;

        public PhotoImageListener(PostPicInfo postPicInfo) {
            this.postPicInfo = postPicInfo;
        }

        /**
         * Each callback is dropped while no ShowPictureListener has been set.
         */
        @Override
        public void uploadProgress(int maxValue, int currValue) {
            if (showPictureListener != null) {
                showPictureListener.uploadProgress(maxValue, currValue);
            }
        }

        @Override
        public void onCompleteUpload() {
            if (showPictureListener != null) {
                // Completion is forwarded only when picture info is present, and its path is what
                // networkPictureUrl receives.
                if (postPicInfo != null) {
                    showPictureListener.networkPictureUrl(postPicInfo.getPicPath());
                }
            }
        }

        @Override
        public void onFailed(String msg) {
            if (showPictureListener != null) {
                showPictureListener.onFailed(postPicInfo, msg);
            }
        }

        public void setShowPictureListener(ShowPictureListener showPictureListener) {
            this.showPictureListener = showPictureListener;
        }

        public void setPostPicInfo(PostPicInfo postPicInfo) {
            this.postPicInfo = postPicInfo;
        }
    }


}
