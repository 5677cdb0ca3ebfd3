/*
 * Starts the IM cloud client and sets up the app's directories when the application process is
 * created, before any activity runs.
 */
package com.ralratix.testtalk;

import android.app.Application;

import com.ralratix.testtalk.chat.utils.PathUtil;
import com.tencent.android.talk.IMCloudManager;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        IMCloudManager.start(this.getApplicationContext());
        PathUtil.getInstance().initDirs("dingding", "daoyou", this);
    }
}
