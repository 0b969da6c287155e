// Stand-in for com.songbai.apparms' Utils, which is not served: holds the application context.
package com.songbai.apparms.utils;

import android.content.Context;

public class Utils {
    public static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
