/*
 * Reads the app's distribution channel from the installed APK. It opens the archive at the
 * application's sourceDir and takes the first entry whose name contains "channel_".
 * getChannel(String) then turns that entry name into a channel by keeping the text after the first
 * underscore and dropping path separators. An unreadable archive or a missing entry ends up as an
 * empty name, which maps to the default channel.
 */
package top.talvenia.tourist.utils.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 在apk文件中查找名称含有channel_的条目，并从条目名中取出渠道号，
 * 找不到时使用默认渠道号
 */
public class ChannelUtil {

    /**
     * Returned when no channel entry is found, when the APK can't be read, or when the entry name
     * has no underscore.
     */
    private static final String CHANNEL_DEFAULT = "standard";

    public final static String CHANNEL_KEY = "channel_";

    public static String getChannel(Context context) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        // Stays empty if nothing matches or reading fails, and getChannel(String) maps empty to
        // the default.
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // This is a substring test, so the marker can sit in any directory, and the first
                // matching entry in archive order wins.
                if (entryName.contains(CHANNEL_KEY)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String channelName = getChannel(ret);
        return channelName;
    }

    public static String getChannel(String entryName) {
        String ret;

        if (entryName == null || "".equals(entryName)) {
            ret = CHANNEL_DEFAULT;
        } else {
            // Cuts at the first underscore anywhere in the entry name, so META-INF/channel_abc
            // gives abc. An entry that ends in the underscore gives an empty string, not the
            // default.
            int index = entryName.indexOf("_");
            if (index != -1 && entryName.length() > index) {
                ret = entryName.substring(index + 1);
                if (ret != null && ret.endsWith(File.separator)) {

                }
                // Removes any remaining separators, so a directory entry such as channel_abc/ also
                // gives abc.
                ret = ret.replace(File.separator, "");
            } else {
                ret = CHANNEL_DEFAULT;
            }

        }
        return ret;
    }
}
