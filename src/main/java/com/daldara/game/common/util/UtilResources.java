/*
 * Looks up resource ids by name and type in the application's own package, using a context that
 * initResourcesContext stores once. Every getter needs that call first, and a name that does not
 * exist gives 0.
 */
package com.daldara.game.common.util;

import android.content.Context;

/**
 * 按名称查找资源 id
 */
public class UtilResources {
    private static Context mContext;

    public static void initResourcesContext(Context context) {
        // Storing the application context, not the caller's, means the static field does not hold
        // on to an activity.
        mContext = context.getApplicationContext();
    }

    private static int getIdentifier(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }
}
