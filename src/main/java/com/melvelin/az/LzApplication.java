/*
 * Application subclass that sets up process-wide state at startup and routes the user between the
 * login and main screens. onCreate publishes the instance for getInstance, installs the font,
 * crash handler, toast style and WeChat registration, loads the stored user, and registers
 * callbacks that track the most recent foreground activity. A static block sets the default
 * pull-to-refresh header and footer before any layout uses them. changeRoot picks the next screen
 * by whether a user is loaded, and setCurUser both keeps and saves the user.
 */
package com.melvelin.az;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.hjq.toast.ToastUtils;
import com.hjq.toast.style.BaseToastStyle;
import com.lz.common.handler.MyUncaughtExceptionHandler;
import com.lz.common.tools.FontsUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.melvelin.az.activity.GwzIndexActivity;
import com.melvelin.az.activity.LoginActivity;
import com.melvelin.az.model.User;
import com.melvelin.az.wxapi.WXTool;

public class LzApplication extends Application {
    /**
     * Computed once when the class loads, from the external storage directory at that moment.
     */
    public static final String path_file_root = Environment.getExternalStorageDirectory().getPath() + "/gwz/";
    public static final String path_image_head = LzApplication.path_file_root + "img_head.jpg";

    public boolean shouldRequestBondBleDevice = false;
    /**
     * Defaults to true. FloatLog checks it before showing its window or adding a log line.
     */
    public boolean logBleCmd=true;

    public boolean isDebug() {
        // Tests the FLAG_DEBUGGABLE bit of this application's info.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the remaining setup, so getInstance already returns this object while that
        // setup runs.
        app = this;
        //设置全局字体
        FontsUtils.setDefaultFont(this, "SANS_SERIF", "fonts/sc.ttf");
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
        // Loaded in Application.onCreate, which runs before any activity is created, so changeRoot
        // sees the stored user.
        curUser = User.getUser();

        initGlobeActivity();
        initToast();
        WXTool.shared(this).register2WX();
    }

    void initToast() {
        ToastUtils.init(this, new MyToastStyle(this));
    }

    /**
     * Updated when any activity is created, started or resumed, and never cleared on pause, stop
     * or destroy. It therefore holds the last activity to reach one of those three callbacks.
     */
    private Activity showActivity;

    void initGlobeActivity() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d("lxf", "--------------------onActivityCreated: " + activity.getClass().getName());
                showActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d("lxf", "--------------------onActivityStarted: " + activity.getClass().getName());
                showActivity = activity;

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d("lxf", "--------------------onActivityResumed: " + activity.getClass().getName());
                showActivity = activity;

            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d("lxf", "---------------------onActivityPaused: " + activity.getClass().getName());

            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d("lxf", "--------------------onActivityStopped: " + activity.getClass().getName());

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.d("lxf", "-------------------onActivitySaveInstanceState: " + activity.getClass().getName());

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d("lxf", "-------------------onActivityDestroyed: " + activity.getClass().getName());

            }
        });
    }

    public Activity getCurrentActivity() {
        return showActivity;
    }

    private static LzApplication app;

    private User curUser;

    public User getCurUser() {
        return curUser;
    }

    public void setCurUser(User curUser) {
        this.curUser = curUser;
        // Saves the same object it stores, so getCurUser and the persisted user stay in step.
        User.saveUser(curUser);
    }

    public static LzApplication getInstance() {
        return app;
    }

    static {
        //下拉刷新
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                //全局设置（优先级最低）
                layout.setPrimaryColorsId(R.color.white, R.color.black_3);//全局设置主题颜色
                // The header height is passed to the library as 108f.
                layout.setHeaderHeight(108f);
                return new ClassicsHeader(context);//指定为经典Header
            }
        });

        //加载更多
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    public void toMainActivity(Activity activity) {
        //跳转
        Intent intent = new Intent();
        // Finishing the caller after starting the new screen removes it from the back stack, so
        // Back does not return to it.
        intent.setClass(activity, GwzIndexActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    public void toLoginActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    public void changeRoot(Activity activity) {

        // A null curUser means no user was stored or set, which sends the user to the login
        // screen.
        if (curUser != null) {
            toMainActivity(activity);
        } else {
            toLoginActivity(activity);
        }
    }

    /**
     * Sets the toast look used by initToast: corner radius, text size and padding are converted
     * from dp to pixels, with black text on a light grey background.
     */
    static class MyToastStyle extends BaseToastStyle

    {
        public MyToastStyle(Context context) {
            super(context);
        }

        @Override
        public int getCornerRadius() {
            return dp2px(8);
        }

        @Override
        public float getTextSize() {
            return dp2px(14);
        }

        @Override
        public int getPaddingStart() {
            return dp2px(24);
        }

        @Override
        public int getPaddingTop() {
            return dp2px(16);
        }

        @Override
        public int getBackgroundColor() {
            return Color.LTGRAY;
        }

        @Override
        public int getTextColor() {
            return Color.BLACK;
        }

    }


}
