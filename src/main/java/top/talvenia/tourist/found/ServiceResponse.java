/*
 * Holds one place's service list: data wraps services, and each Services entry gives an icon, a
 * name and a url.
 */
package top.talvenia.tourist.found;

import java.util.List;

import top.talvenia.tourist.model.api.response.BaseResponse;

/**
 * 某地的本地服务，url在WebView中打开
 */
public class ServiceResponse extends BaseResponse {
    private DataInfo data;

    public DataInfo getData() {
        return data;
    }

    public void setData(DataInfo data) {
        this.data = data;
    }

    public static class DataInfo {
        /**
         * null when the reply has no services array, so check it before iterating.
         */
        private List<Services> services;

        public List<Services> getServices() {
            return services;
        }

        public void setServices(List<Services> services) {
            this.services = services;
        }
    }

    public static class Services {
        private String icon;
        private String name;
        /**
         * Taken as given; no parsing or validation happens here.
         */
        private String url;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
