/*
 * Shows one fixed web page inside an in-app WebView, chosen by the integer extra under
 * key_link_code in the launching intent. findSubviews maps that code to a page address and a
 * navigation-bar title, applies the WebView settings through configWebView, and only then loads
 * the page, so the settings and clients are in place for the first load.
 */
package com.melvelin.az.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvelin.az.PageActivity;
import com.melvelin.az.R;

public class GwzWebActivity extends PageActivity {

    /**
     * Callers put one of the link_code_* values below under this extra key; the values 1 to 7 are
     * only compared for equality in findSubviews, never used as indexes.
     */
    public static final  String key_link_code = "linkCode";
    public static final int link_code_agreement = 1;
    public static final int link_code_privacy = 2;
    public static final  int link_code_3z = 3;
    public static final int link_code_operate = 4;
    public static final int link_code_q1 = 5;
    public static final int link_code_q2 = 6;
    public static final int link_code_q3 = 7;

    private final String url_3z = "https://www.company.example/?m=about";
    private final String url_agreement = "https://app.company.example/pages/pages/useragreement.html";
    private final String url_operate = "https://app.company.example/pages/pages/useroprate.html";
    private final String url_privacy = "https://app.company.example/pages/pages/userprivacy.html";
    private final String url_q1 = "https://app.company.example/pages/pages/question1.html";
    private final String url_q2 = "https://app.company.example/pages/pages/question2.html";
    private final String url_q3 = "https://app.company.example/pages/pages/question3.html";

    private WebView webView;

    @Override
    public int getContentLayout() {
        return R.layout.activity_gwz_web;
    }

    @Override
    public void findSubviews() {
        webView = findSub(R.id.webView);

        // A missing extra reads as 0, which matches no branch below, so url and title keep their
        // initial values and that url is still passed to loadUrl.
        int linkCode = getIntent().getIntExtra(key_link_code, 0);
        String url = "";
        String title = "";
        if (linkCode == link_code_3z){
            url = url_3z;
            title = "关于我们";
        } else if (linkCode == link_code_agreement){
            url = url_agreement;
            title = "用户协议";
        }else if (linkCode == link_code_privacy){
            url = url_privacy;
            title = "隐私协议";
        }else if (linkCode == link_code_operate){
            url = url_operate;
            title = "操作手册";
        }else if (linkCode == link_code_q1){
            url = url_q1;
            title = "问题";
        }else if (linkCode == link_code_q2){
            url = url_q2;
            title = "问题";
        }else if (linkCode == link_code_q3){
            url = url_q3;
            title = "问题";
        }
        // Called before loadUrl so JavaScript and DOM storage are already on when the page starts
        // running.
        configWebView();
        showNav(R.drawable.gwz_arrow_left_white, "返回", title, null, 0);
        webView.loadUrl(url);
    }

    public void configWebView() {
        //覆盖WebView默认使用的第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);  // 允许使用 js
        webSettings.setUseWideViewPort(true );// 设置此属性，可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode( true ); // 和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setAllowFileAccess( true ); //设置可以访问文件
        webSettings.setSupportZoom(true); //设置支持缩放
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){});
        webView.setWebChromeClient(new WebChromeClient());
        // The override only defers to the default, which returns false, so each link the page
        // navigates to loads in this same WebView.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }
}
