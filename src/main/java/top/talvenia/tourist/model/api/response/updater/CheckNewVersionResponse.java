/*
 * Reply of the version check, nested three levels deep. The response holds a data object, the data
 * object holds a VersionInfo, and VersionInfo holds the version string, its description, the
 * download address and the force flag. A caller reads getData().getVersion() and must handle a
 * null at each level, because every reference field stays null until it is set. Each level has its
 * own toString, so logging the outer object prints the whole chain.
 */
package top.talvenia.tourist.model.api.response.updater;

import top.talvenia.tourist.model.api.response.BaseResponse;

/**
 * 检查新版本的应答，没有新版本时version为空
 */
public class CheckNewVersionResponse extends BaseResponse {
    private CheckNewVersionResponseData data;

    public CheckNewVersionResponseData getData() {
        return data;
    }

    public void setData(CheckNewVersionResponseData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CheckNewVersionResponse{" +
                "data=" + data +
                '}';
    }

    /**
     * Wrapper whose only field is the version info; getVersion returns null unless a value was
     * set.
     */
    public static class CheckNewVersionResponseData {
        private VersionInfo version;

        public VersionInfo getVersion() {
            return version;
        }

        public void setVersion(VersionInfo version) {
            this.version = version;
        }

        @Override
        public String toString() {
            return "CheckNewVersionResponseData{" +
                    "version=" + version +
                    '}';
        }
    }

    /**
     * Describes one published build. Its version is a string, while AppUtil.getCurrentVerCode
     * returns an int, so comparing the two needs a conversion.
     */
    public static class VersionInfo {
        private String version;
        private String versiondescription;
        private String download;// apk下载地址
        /**
         * Plain int with no interpretation in this class; before anything sets it, it defaults to
         * 0.
         */
        private int forceupdate;// 1:强制更新

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getVersiondescription() {
            return versiondescription;
        }

        public void setVersiondescription(String versiondescription) {
            this.versiondescription = versiondescription;
        }

        public String getDownload() {
            return download;
        }

        public void setDownload(String download) {
            this.download = download;
        }

        public int getForceupdate() {
            return forceupdate;
        }

        public void setForceupdate(int forceupdate) {
            this.forceupdate = forceupdate;
        }

        @Override
        public String toString() {
            return "VersionInfo{" +
                    "version='" + version + '\'' +
                    ", versiondescription='" + versiondescription + '\'' +
                    ", download='" + download + '\'' +
                    ", forceupdate=" + forceupdate +
                    '}';
        }
    }
}
