/*
 * Drives the login and account screens under Robolectric as a user would, by tapping views and
 * reading the latest toast, then checks the outcome against the server and the saved User. Tests
 * either start at the launcher through launch() or store a user with signIn and open a screen
 * directly, and next() follows each activity a screen starts. WeChat login is simulated by sending
 * the SDK response WeChat would deliver, so the app's own entry activity handles it.
 */
package com.melvelin.az;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvelin.az.activity.GwzAboutActivity;
import com.melvelin.az.activity.GwzIndexActivity;
import com.melvelin.az.activity.GwzSetActivity;
import com.melvelin.az.activity.GwzWebActivity;
import com.melvelin.az.activity.LoginActivity;
import com.melvelin.az.model.User;
import com.melvelin.az.wxapi.WXTool;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import razerdp.basepopup.BasePopupWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {
    static final String PHONE = "13900000002";

    @Before
    public void setUp() throws Exception {
        // As a phone has it: location services on. WXTool keeps the first Application it saw.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        // Clearing the singleton makes shared(app) build a fresh instance for this test's
        // Application before registering.
        setField(WXTool.class, "instance", null);
        WXTool.shared(app).register2WX();
    }

    @Test
    public void smsCodeIsSentToThePhone() throws Exception {
        Activity login = launch();
        tap(login.findViewById(R.id.tv_code));
        // With the phone field empty, the send tap stops at phone validation and shows its toast.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.et_phone)).setText(PHONE);
        tap(login.findViewById(R.id.tv_code));
        // The code request is answered on OkHttp's threads, so the main looper runs until the
        // success toast shows.
        waitFor(() -> "已发送短信验证码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已发送短信验证码", ShadowToast.getTextOfLatestToast());
        // A code recorded for this phone shows the request reached the server.
        assertNotNull(server.lastCode(PHONE));
    }

    @Test
    public void phoneLoginSavesUserAndOpensHome() throws Exception {
        Activity login = launch();
        ((TextView) login.findViewById(R.id.et_phone)).setText("12900000002");
        ((TextView) login.findViewById(R.id.et_code)).setText("123456");
        // The agreement toast comes first, so the agreement is checked before the phone number,
        // even one that is malformed.
        tap(login.findViewById(R.id.tv_operation));
        assertEquals("请同意用户手册和隐私协议", ShadowToast.getTextOfLatestToast());
        // Ticking the agreement lets the next tap reach phone validation, which rejects the number
        // starting with 12.
        tap(login.findViewById(R.id.ll_read));
        tap(login.findViewById(R.id.tv_operation));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.et_phone)).setText(PHONE);
        tap(login.findViewById(R.id.tv_code));
        waitFor(() -> "已发送短信验证码".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) login.findViewById(R.id.et_code)).setText(server.lastCode(PHONE));
        tap(login.findViewById(R.id.tv_operation));
        // A valid code logs in and starts the home screen.
        assertEquals(GwzIndexActivity.class, next(login).getClass());
        assertEquals(PHONE, User.getUser().getPhone());
        assertNotNull(User.getUser().getSign());
    }

    @Test
    public void weChatLoginGoesThroughAppAuthLogin() throws Exception {
        Activity login = launch();
        tap(login.findViewById(R.id.img_wx));
        // No WeChat app exists in the sandbox, so the tap only toasts, and the test then delivers
        // the auth response itself.
        assertEquals("您还没有安装微信哦", ShadowToast.getTextOfLatestToast());
        // WeChat's part: it answers the auth request by starting the app's WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-7";
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Without this token pair the bundle would not be marked as a message for the app's entry
        // activity.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = login.getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(login, args);
        // The first next() opens the WeChat entry activity, and the second opens the home screen
        // it starts.
        assertEquals(GwzIndexActivity.class, next(next(login)).getClass());
        // The expected openId is the auth code with a wx_ prefix.
        assertEquals("wx_wx-code-7", User.getUser().getOpenId());
        assertNotNull(User.getUser().getSign());
    }

    @Test
    public void logoutClearsUserAndOpensLogin() throws Exception {
        signIn(PHONE);
        BaseActivity set = (BaseActivity) open(new Intent(app, GwzSetActivity.class));
        tap(set.findViewById(R.id.ll_logout));
        // The right button of the confirmation popup confirms the logout.
        set.alertCommon.getContentView().findViewById(R.id.tv_right).performClick();
        assertNull(User.getUser());
        assertEquals(LoginActivity.class, next(set).getClass());
    }

    @Test
    public void cancelAccountLogsOutAtServerAndOpensLogin() throws Exception {
        signIn(PHONE);
        Activity about = open(new Intent(app, GwzAboutActivity.class));
        tap(about.findViewById(R.id.ll_cancellation));
        ((BasePopupWindow) getField(about, "cancellationDialog")).getContentView().findViewById(R.id.tv_right).performClick();
        assertEquals(LoginActivity.class, next(about).getClass());
        assertEquals("已注销", ShadowToast.getTextOfLatestToast());
        assertNull(User.getUser());
    }

    @Test
    public void webPagesByLinkCode() {
        String[][] pages = {
                {"用户协议", "https://app.company.example/pages/pages/useragreement.html"},
                {"隐私协议", "https://app.company.example/pages/pages/userprivacy.html"},
                {"关于我们", "https://www.company.example/?m=about"},
                {"操作手册", "https://app.company.example/pages/pages/useroprate.html"},
                {"问题", "https://app.company.example/pages/pages/question1.html"},
                {"问题", "https://app.company.example/pages/pages/question2.html"},
                {"问题", "https://app.company.example/pages/pages/question3.html"}};
        // Link codes start at 1, so code k is checked against row k-1 for both the title and the
        // loaded URL.
        for (int code = 1; code <= pages.length; code++) {
            BaseActivity web = (BaseActivity) open(new Intent(app, GwzWebActivity.class)
                    .putExtra(GwzWebActivity.key_link_code, code));
            assertEquals(pages[code - 1][0], web.tvNavTitle.getText().toString());
            assertEquals(pages[code - 1][1], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }
}
