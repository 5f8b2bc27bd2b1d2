package com.lz.common.tools;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转
 */
public class ClickTool {

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * The result comes back to activity.onActivityResult with this requestCode.
     */
    public static void startActivity(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }
}
