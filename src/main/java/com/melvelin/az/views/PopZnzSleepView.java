/*
 * Modal popup that shows one of three intro pages in an embedded WebView and sizes the WebView's
 * wrapper to suit the page. Outside taps and the back key are disabled, which leaves the close
 * image as the only way out. onCreateContentView builds and configures the views during
 * construction, and loadWeb is then called with one of the url_intro constants.
 */
package com.melvelin.az.views;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lz.common.tools.DeviceTool;
import com.melvelin.az.R;

import razerdp.basepopup.BasePopupWindow;

public class PopZnzSleepView extends BasePopupWindow {

    public static final String url_intro1 = "https://intro.example/guide/guide/1.html";
    public static final String url_intro2 = "https://intro.example/guide/guide/2.html";
    public static final String url_intro3 = "https://intro.example/guide/guide/3.html";

    ImageView imgClose;
    WebView webView;
    LinearLayout llWebWrap;


    public PopZnzSleepView(Context context) {
        super(context);
        setContentView(onCreateContentView());
        //取消所有点击
        setOutSideTouchable(false);
        setOutSideDismiss(false);
        setBackPressEnable(false);

        // imgClose is assigned in onCreateContentView, run right after super.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Starts loading the URL and picks a height in dp for each known page: 620 for the first, 100
     * for the second, 120 for the third and 0 for any other URL. The converted pixel height is
     * capped at the screen height minus 120 pixels. For example, on a 1920-pixel screen the cap is
     * 1800, so a dp2px result of 1240 is kept while 1900 would be cut to 1800.
     */
    public void loadWeb(String url)
    {
        webView.loadUrl(url);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llWebWrap.getLayoutParams();
        float height = 0;
        // Matching uses exact string equality, so a URL with an extra query or fragment falls
        // through to a height of 0.
        if(url.equals(url_intro1))
        {
            height = 620;
        }
        else if(url.equals(url_intro2))
        {
            height = 100;
        }
        else if(url.equals(url_intro3))
        {
            height = 120;
        }

        int ah = DeviceTool.dp2px(getContext(),height);
        int bm = DeviceTool.getScreenHeight(getContext()) - 120;
        layoutParams.height = ah > bm ? bm : ah;
    }


    public View onCreateContentView() {
        View view = createPopupById(R.layout.pop_znz_sleep);
        llWebWrap = view.findViewById(R.id.ll_web_wrap);
        imgClose = view.findViewById(R.id.img_close);
        webView = view.findViewById(R.id.webView);
        configWebView();
        return view;
    }

    void configWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true); //将图片调整到适合手机屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);        //支持文件
        webView.getSettings().setSupportZoom(true);                 //支持缩放
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebChromeClient(new WebChromeClient());
        // 如果不做设置 跳转网页 会调起系统或者第三方浏览器 去打开网页
        webView.setWebViewClient(new WebViewClient() { // webview跳网页的时候会 会调用系统浏览器或者第三方浏览器，但是我们希望还是在webview里面显示不调起系统浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

}
