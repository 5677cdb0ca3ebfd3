package top.talvenia.tourist.xview;

/**
 * 用于防止Proguard混淆的
 */
public interface NoProguard {
}
