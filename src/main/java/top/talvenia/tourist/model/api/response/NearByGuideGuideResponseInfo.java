package top.talvenia.tourist.model.api.response;

/**
 * 附近的一个导游（guidelist 的元素）
 */
public class NearByGuideGuideResponseInfo {
}
