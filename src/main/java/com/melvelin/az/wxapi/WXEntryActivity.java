/*
 * Receives WeChat SDK results that arrive as intents, turns a successful authorization code into a
 * server login, and stores the returned user. onCreate and onNewIntent both hand the current
 * intent to the shared IWXAPI from WXTool, which then calls onReq or onResp on this activity.
 * onReq just closes the screen. onResp posts the code to /auth/appAuthLogin and, on success, saves
 * the user with its sign in LzApplication and switches the root screen. Each authorization outcome
 * finishes the activity.
 */
package com.melvelin.az.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.hjq.toast.ToastUtils;
import com.lz.common.tools.OkHttpTool;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.melvelin.az.LzApplication;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.User;

import java.lang.ref.WeakReference;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private MyHandler handler;
    private IWXAPI api;
    private static final String TAG = "WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The API comes from the WXTool singleton, so register2WX must already have run, or
        // getmWxApi returns null and handleIntent fails.
        api = WXTool.shared(this).getmWxApi();
        handler = new MyHandler(this);

        // A failure while dispatching the launch intent is only printed, so the activity stays
        // open with no callback.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    //微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    //发送到微信请求的响应结果
    @Override
    public void onResp(BaseResp baseResp) {
        // Only type 1 responses are handled, and they are cast to SendAuth.Resp. Any other type
        // leaves the activity open.
        if (baseResp.getType() == 1) {
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            if (authResp.errCode == 0) {
                JSONObject p = new JSONObject();
                // The one-time code from WeChat is the only field sent to the login endpoint.
                p.put("code", authResp.code);
                OkHttpTool.jsonPost(p, "/auth/appAuthLogin", getApplicationContext(), new OkHttpTool.Callback() {
                    @Override
                    public void onResult(String url, String res, OkHttpTool.ResultType type, String sign) {
                        if (type == OkHttpTool.ResultType.success) {
                            CommonResponse<User> r = JSONObject.parseObject(res, new TypeReference<CommonResponse<User>>() {
                            });
                            // Only response code 100 counts as a login. Any other code shows the
                            // server message as a toast.
                            if (r.getCode().intValue() == 100) {
                                User user = r.getData();
                                // The sign from the HTTP callback is attached to the user before
                                // it is stored, so later requests can read it from the current
                                // user.
                                user.setSign(sign);
                                LzApplication.getInstance().setCurUser(user);
                                LzApplication.getInstance().changeRoot(WXEntryActivity.this);
                            } else {
                                ToastUtils.show(r.getMsg());
                            }
                        } else {
                            ToastUtils.show(res);
                        }
                    }
                });
                // finish runs right after the request is queued, without waiting for the callback,
                // which still uses this activity for changeRoot.
                finish();
            } else if (authResp.errCode == -4) {
                Log.e("ERROR", "用户取消微信授权登录");
                finish();
            } else if (authResp.errCode == -2) {
                Log.e("ERROR", "用户拒绝微信授权登录");
                finish();
            } else {
                Log.e("ERROR", "微信授权登录失败");
                finish();
            }
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity wxEntryActivity) {
            wxEntryActivityWeakReference = new WeakReference<WXEntryActivity>(wxEntryActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
        }
    }
}
