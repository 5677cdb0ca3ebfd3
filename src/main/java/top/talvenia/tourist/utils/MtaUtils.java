/*
 * Reports a custom statistics event by passing the context and event id straight to StatService.
 */
package top.talvenia.tourist.utils;

import android.content.Context;

import com.tencent.stat.StatService;

/**
 * mta自定义事件上报，事件id见MtaCustomKey
 */
public class MtaUtils {

    public static void trackCustomEvent(Context context, String eventId) {
        StatService.trackCustomEvent(context, eventId);
    }
}
