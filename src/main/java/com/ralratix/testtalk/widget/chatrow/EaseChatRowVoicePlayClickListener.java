/*
 * Plays a voice message's audio when its row is clicked, allowing one playback at a time through
 * static state shared by every instance. A click on the message already playing stops it. Any
 * other click first stops the current playback. A sent message then plays its local recording; a
 * received one has its remote URL mapped to a file under the voice directory, which is downloaded
 * first if absent. playVoice sets up a MediaPlayer and starts the icon animation, while
 * stopPlayVoice, also reached on completion, resets the icon and shared state and refreshes the
 * adapter.
 */
package com.ralratix.testtalk.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralratix.testtalk.R;
import com.ralratix.testtalk.ToastUtil;
import top.talvenia.tourist.utils.LogU;
import com.ralratix.testtalk.chat.utils.image.PhotoUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.VoiceMessage;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

/**
 * 语音播放监听回调
 */
public class EaseChatRowVoicePlayClickListener implements View.OnClickListener {

    private static final String LOG_TAG = EaseChatRowVoicePlayClickListener.class
            .getSimpleName();
    /**
     * Static, so it is shared by all listeners; onClick uses it to stop whatever other row is
     * currently playing.
     */
    public static boolean isPlaying = false;
    public static EaseChatRowVoicePlayClickListener currentPlayListener = null;
    /**
     * Holds the msgId, as a string, of the message now playing; onClick compares it to detect a
     * second click on the same message.
     */
    public static String playMsgId;
    IMMessage message;
    VoiceMessage voiceBody;
    Activity activity;
    ImageView iv_read_status;
    private static final String TAG = "VoicePlayClickListener";
    private BaseAdapter adapter;
    ImageView voiceIconView;
    private AnimationDrawable voiceAnimation = null;
    MediaPlayer mediaPlayer = null;
    public static final int DEFAULT_TIMEOUT = 60 * 1000;
    /**
     * Marker inside the remote URL; the text after it becomes the local file name.
     */
    private static final String VOICE_FILE_INTERVAL = "uuid=";

    public EaseChatRowVoicePlayClickListener(IMMessage message, ImageView v,
                                             ImageView iv_read_status, BaseAdapter adapter, Activity context) {
        this.message = message;
        // The message must be a VoiceMessage, or this cast throws ClassCastException.
        this.voiceBody = (VoiceMessage) message;
        this.iv_read_status = iv_read_status;
        this.adapter = adapter;
        this.voiceIconView = v;
        this.activity = context;
    }

    /**
     * 停止播放
     */
    public void stopPlayVoice() {
        // Requires that playVoice already reached showAnimation, which is the only place
        // voiceAnimation is assigned.
        voiceAnimation.stop();
        // Type 0 restores the received-voice icon; every other type restores the sent-voice icon.
        if (message.type == 0) {
            voiceIconView.setImageResource(R.drawable.ease_chatfrom_voice_playing);
        } else {
            voiceIconView.setImageResource(R.drawable.ease_chatto_voice_playing);
        }
        // 停止播放
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        isPlaying = false;
        playMsgId = null;
        // Refreshes the list so rows redraw against the cleared playMsgId.
        adapter.notifyDataSetChanged();
    }

    public void playNetworkVoice(String url) {

    }

    public void downloadVoice() {

    }

    // 播放语音
    public void playVoice(String filePath) {
        // Marks this message as playing so that onClick can recognise repeated clicks on it.
        playMsgId = message.msgId + "";
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        // Audio goes to the ring stream with the speakerphone on.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        // 播放
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare is synchronous; any failure, such as a missing file, lands in the catch and
            // leaves isPlaying and currentPlayListener unset.
            mediaPlayer.prepare();
            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Releasing and nulling first makes stopPlayVoice skip stop and
                            // release on the finished player.
                            mediaPlayer.release();
                            mediaPlayer = null;
                            stopPlayVoice();
                        }
                    });
            isPlaying = true;
            // Registering as current lets another row's click, or a finished download, stop this
            // playback.
            currentPlayListener = this;
            mediaPlayer.start();
            showAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 显示语音图标按钮动画
    private void showAnimation() {
        if (message.type == 0)
            voiceIconView.setImageResource(R.drawable.voice_from_icon);
        else {
            voiceIconView.setImageResource(R.drawable.voice_to_icon);
        }
        // Assumes both voice drawables are AnimationDrawable resources, or this cast fails.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void onClick(View v) {
        String st = activity.getResources().getString(
                R.string.Is_download_voice_click_later);
        // If row A is playing and row B is clicked, the ids differ, so A stops and B plays;
        // clicking A again matches its id, so it only stops.
        if (isPlaying) {
            if (playMsgId != null && playMsgId.equals(message.msgId + "")) {
                currentPlayListener.stopPlayVoice();
                return;
            }
            currentPlayListener.stopPlayVoice();
        }
        // Sent messages (type 1) play straight from localVoicePath without any download.
        if (message.type == 1) {
            playVoice(voiceBody.localVoicePath);
        } else {
            // Received messages play only when sentFlag is 0; flags 3 and 1 show the
            // download-later toast, and other values do nothing.
            if (message.sentFlag == 0) {
                // 播放
                if (!TextUtils.isEmpty(voiceBody.remoteVoicePath)) {
                    // 查看本地文件是否存在
                    String localFile = getDownloadPath(activity, voiceBody.remoteVoicePath);
                    // Null means the URL lacks the uuid marker or resolved outside the voice
                    // directory.
                    if (localFile == null) {
                        Toast.makeText(activity, "播放失败：" + voiceBody.remoteVoicePath, Toast.LENGTH_SHORT).show();
                        LogU.e(TAG, "invalid voice path：" + voiceBody.remoteVoicePath);
                        return;
                    }
                    File file = new File(localFile);
                    // A cached file is reused; otherwise the download writes to the same computed
                    // path and plays on success.
                    if (file != null && file.exists()) {
                        playVoice(localFile);
                    } else {
                        // 下载文件,并播放
                        downloadFile(activity, voiceBody.remoteVoicePath);
                    }
                } else {
                    Toast.makeText(activity, "播放失败：" + voiceBody.remoteVoicePath, Toast.LENGTH_SHORT).show();
                    LogU.e(TAG, "file not exist：" + voiceBody.remoteVoicePath);
                }
            } else if (message.sentFlag == 3) {
                Toast.makeText(activity, st, Toast.LENGTH_SHORT).show();
            } else if (message.sentFlag == 1) {
                Toast.makeText(activity, st, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void downloadFile(Context context, String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtil.showShortToast(context, "下载链接解析出错");
        } else {
            AsyncHttpClient async = new AsyncHttpClient();
            async.setResponseTimeout(DEFAULT_TIMEOUT);
            async.setTimeout(DEFAULT_TIMEOUT);
            // URL encoding is disabled, so the URL is requested exactly as given.
            async.setURLEncodingEnabled(false);
            // Computes the same path as onClick, so the downloaded file is found by later clicks.
            String filePath = getDownloadPath(context, downloadUrl);
            if (filePath == null) {
                ToastUtil.showShortToast(context, "下载链接解析出错");
                return;
            }

            File file = new File(filePath);
            LogU.d(LOG_TAG, "abs file name is:" + file.getAbsolutePath());
            async.get(downloadUrl, new FileAsyncHttpResponseHandler(file) {
                @Override
                public void onStart() {
                    super.onStart();
                    LogU.d(LOG_TAG, "onstart");
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Logs a percentage: for example, 512 of 2048 bytes gives 512/2048*100 = 25.
                    LogU.d(LOG_TAG, "onProgress:" + Math.round((bytesWritten * 1f / totalSize * 100)));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    LogU.d(LOG_TAG, "onFailure:");
                    ToastUtil.showShortToast(activity, "语音加载失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    LogU.d(LOG_TAG, "onSuccess: " + file.getPath());
                    // Stops any playback started while downloading before this file plays.
                    if (isPlaying && currentPlayListener != null) {
                        currentPlayListener.stopPlayVoice();
                    }
                    playVoice(file.getAbsolutePath());
                }
            });
        }
    }

    private String getDownloadPath(Context context, String url) {
        String path = null;
        // A URL without the marker yields null; for example, ".../get?uuid=abc123" resolves to the
        // voice directory path followed by "abc123".
        if (!TextUtils.isEmpty(url) && url.indexOf(VOICE_FILE_INTERVAL) == -1) {
            LogU.d(LOG_TAG, "音频文件路径出错");
        } else {
            int index = url.indexOf(VOICE_FILE_INTERVAL);
            String voice = url.substring(index + VOICE_FILE_INTERVAL.length());
            String basePath = PhotoUtil.getVoicePath(context);
            path = basePath + voice;
            // The result is rejected when its canonical form falls outside the voice directory,
            // for example a name containing "../" segments.
            if (!isInsideBase(basePath, path)) {
                LogU.d(LOG_TAG, "音频文件路径出错");
                path = null;
            }
        }
        return path;
    }

    /**
     * Compares canonical paths. When basePath ends in a separator, the target must start with the
     * base plus a separator; otherwise a plain prefix match is used. An IOException while
     * resolving returns false.
     */
    private static boolean isInsideBase(String basePath, String path) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (basePath.endsWith(File.separator) || basePath.endsWith("/")) {
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return target.startsWith(prefix);
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
