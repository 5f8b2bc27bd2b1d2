/*
 * Keeps one process-wide holder for the WeChat API object and the app ID it is registered with.
 * The holder is built by shared, and register2WX must run before getmWxApi returns anything but
 * null.
 */
package com.melvelin.az.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信助手
 */
public class WXTool {
    /**
     * 微信APP ID
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private static volatile WXTool instance = null;
    private Context ctx;

    IWXAPI mWxApi;

    private WXTool() {
    }

    public IWXAPI getmWxApi() {
        return mWxApi;
    }

    /**
     * Creating and registering the API uses the context stored by the first shared call.
     */
    public void register2WX() {
        mWxApi = WXAPIFactory.createWXAPI(ctx, APP_ID, false);
        mWxApi.registerApp(APP_ID);
    }

    /**
     * Double-checked locking on the volatile field builds one instance. Only the first caller's
     * context is kept, and later contexts are ignored.
     */
    public static WXTool shared(Context ctx) {
        if (instance == null) {
            synchronized (WXTool.class) {
                if (instance == null) {
                    instance = new WXTool();
                    instance.ctx = ctx;
                }
            }
        }
        return instance;
    }

}
