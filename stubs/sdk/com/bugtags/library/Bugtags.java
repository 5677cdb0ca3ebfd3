// Stand-in for the Bugtags SDK's Bugtags: start accepts the call; nothing is shown or reported.
package com.bugtags.library;

import android.app.Application;

public class Bugtags {

    public static void start(String appKey, Application application, int invocationEvent) {
    }
}
