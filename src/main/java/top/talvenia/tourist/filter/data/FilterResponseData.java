/*
 * Models a filter-conditions reply: data holds a list of conditions, each with a display name, a
 * name for use in requests and a list of name/value options. The nested classes mirror that
 * nesting, so an option is reached by getData, getSelections, an index, then getOptions.
 */
package top.talvenia.tourist.filter.data;

import java.util.List;

import top.talvenia.tourist.model.api.response.BaseResponse;

/**
 * 筛选条件，每个条件有自己的选项
 */
public class FilterResponseData extends BaseResponse {
    /**
     * May be null when the reply has no data object; check it before calling getSelections.
     */
    private DataInfo data;

    public DataInfo getData() {
        return data;
    }

    public void setData(DataInfo data) {
        this.data = data;
    }

    public static class DataInfo {
        private List<FilterData> selections;

        public List<FilterData> getSelections() {
            return selections;
        }

        public void setSelections(List<FilterData> selections) {
            this.selections = selections;
        }
    }

    /**
     * selectionname用于显示，selectiondbname作为请求里的条件名
     */
    public static class FilterData {
        private String selectionname;
        private String selectiondbname;
        private List<Value> options;

        public String getSelectionname() {
            return selectionname;
        }

        public void setSelectionname(String selectionname) {
            this.selectionname = selectionname;
        }

        public String getSelectiondbname() {
            return selectiondbname;
        }

        public void setSelectiondbname(String selectiondbname) {
            this.selectiondbname = selectiondbname;
        }

        public List<Value> getOptions() {
            return options;
        }

        public void setOptions(List<Value> options) {
            this.options = options;
        }
    }

    /**
     * A separate type from RequestGuideParam.Value though both hold a value; to use an option in a
     * guide request, build a RequestGuideParam.Value with the condition's selectiondbname as
     * selectionname and this value.
     */
    public static class Value {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
