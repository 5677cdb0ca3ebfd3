/*
 * Process-wide singleton holding the IM session state: whether login has succeeded, the current IM
 * ID, and the user info for the local user and for the chat partner. IMManager fills and reads
 * these fields. Nothing here is persisted, so all of it resets when the process dies.
 */
package com.ralratix.testtalk.chat;

import com.ralratix.testtalk.chat.bean.IMUserInfo;

public class CommonVar {

    private static CommonVar mCV = null;

    /**
     * IM 注册相关的信息
     */
    private boolean hasRegistered = false;
    private String currentMyImId;
    private IMUserInfo currentToChatUserInfo;
    private IMUserInfo currentMyUserInfo;

    /**
     * Lazily creates the single instance on the first call, and every later call returns that same
     * object.
     */
    public static synchronized CommonVar getInstance() {
        if (mCV == null) {
            synchronized (CommonVar.class) {
                if (mCV == null) {
                    mCV = new CommonVar();
                }
            }
        }
        return mCV;
    }

    public boolean isHasRegistered() {
        return hasRegistered;
    }

    public void setHasRegistered(boolean hasRegistered) {
        this.hasRegistered = hasRegistered;
    }

    public String getCurrentMyImId() {
        return currentMyImId;
    }

    public void setCurrentMyImId(String currentMyImId) {
        this.currentMyImId = currentMyImId;
    }

    public IMUserInfo getCurrentToChatUserInfo() {
        return currentToChatUserInfo;
    }

    public void setCurrentToChatUserInfo(IMUserInfo currentToChatUserInfo) {
        this.currentToChatUserInfo = currentToChatUserInfo;
    }

    public IMUserInfo getCurrentMyUserInfo() {
        return currentMyUserInfo;
    }

    public void setCurrentMyUserInfo(IMUserInfo currentMyUserInfo) {
        this.currentMyUserInfo = currentMyUserInfo;
    }
}
