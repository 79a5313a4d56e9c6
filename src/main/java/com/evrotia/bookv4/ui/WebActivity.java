/*
 * Shows a web page in a WebView, with the URL and title chosen by the pageid extra. For the
 * recharge page, onCreate builds the URL from the stored ggid and the bookid, menuid and from
 * extras. The login page uses a fixed path, and focus pages get a scsid query parameter; every
 * other type loads the url extra as it is. A title given in the extras takes precedence, and the
 * page's own title is used only when none was given. Back first walks the WebView history and
 * closes only when there is none left.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.view.TitleBar;

import unnamed.ApiPaths;
import unnamed.PrefUtil;
import unnamed.StringUtils;

/**
 * 应用内网页。extra：pageid 页面类型，url 网址，title 标题（为空时用网页的标题），
 * 充值页另有 bookid、menuid、from（从哪里来充值）。
 * pageid：3 公告链接，4 充值（服务器的充值页），6 新浪微博登录（返回 extra success），7 活动列表，
 * 9 焦点图活动（scsid），10 一般网页，11 专区
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values of the pageid extra; only 4, 6 and 9 change the loaded URL, and 6 also changes what
     * closing returns.
     */
    public static final int PAGE_NOTICE = 3;
    public static final int PAGE_RECHARGE = 4;
    public static final int PAGE_SINA_LOGIN = 6;
    public static final int PAGE_ACTIVITY_LIST = 7;
    public static final int PAGE_FOCUS = 9;
    public static final int PAGE_WEB = 10;
    public static final int PAGE_ZONE = 11;

    private WebView webView;
    private TitleBar titleBar;
    private ProgressBar progressBar;
    private int pageId;
    /**
     * Set once in onCreate; while true, titles reported by the page are ignored.
     */
    private boolean hasTitle;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        progressBar = titleBar.getRightBar();
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // This runs after loadUrl, so hasTitle is already set from the extras by then.
                if (!hasTitle && !StringUtils.isEmpty(title)) {
                    titleBar.setTitleText(title);
                }
            }
        });

        Intent intent = getIntent();
        // A missing pageid is treated as a plain web page.
        pageId = intent.getIntExtra("pageid", PAGE_WEB);
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        // For recharge, any url extra is discarded and rebuilt, but a title extra is kept when
        // given.
        if (pageId == PAGE_RECHARGE) {
            url = rechargeUrl(intent);
            if (StringUtils.isEmpty(title)) {
                title = getString(R.string.web_recharge_title);
            }
        } else if (pageId == PAGE_SINA_LOGIN) {
            // For login, both url and title are replaced whatever the extras say.
            url = ApiPaths.baseUrl + ApiPaths.sinaLoginPageUrl;
            title = getString(R.string.web_sina_login_title);
        } else if (pageId == PAGE_FOCUS && !StringUtils.isEmpty(url) && !StringUtils.isEmpty(intent.getStringExtra("scsid"))) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("scsid", intent.getStringExtra("scsid")).build().toString();
        }
        hasTitle = !StringUtils.isEmpty(title);
        if (hasTitle) {
            titleBar.setTitleText(title);
        }
        // With no url, nothing is loaded and the page stays blank.
        if (!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * 服务器的充值页：用户、从哪本书哪一章来充值
     */
    private String rechargeUrl(Intent intent) {
        // Missing values become an empty string or 0 rather than being left out, so all four
        // parameters are always present. For example, no stored ggid, bookid 12, no menuid and
        // from "shelf" give an empty ggid, book id 12, menu id 0 and from=shelf.
        Uri.Builder builder = Uri.parse(ApiPaths.baseUrl + ApiPaths.rechargePageUrl).buildUpon();
        String ggid = PrefUtil.getString(this, "ggid");
        builder.appendQueryParameter(ApiPaths.paramGgid, ggid == null ? "" : ggid);
        builder.appendQueryParameter(ApiPaths.paramBookId, String.valueOf(intent.getIntExtra("bookid", 0)));
        builder.appendQueryParameter(ApiPaths.paramMenuId, String.valueOf(intent.getIntExtra("menuid", 0)));
        String from = intent.getStringExtra("from");
        builder.appendQueryParameter("from", from == null ? "" : from);
        return builder.build().toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it goes through goBack instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // Each press steps back one page of history.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (pageId == PAGE_SINA_LOGIN) {
            // 新浪微博登录不可用（登录页只说明这一点），登录页返回未登录
            Intent data = new Intent();
            // The result code is RESULT_OK either way, so the caller has to read the success extra
            // to learn the outcome.
            data.putExtra("success", false);
            setResult(RESULT_OK, data);
        }
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        // Called once as the activity is destroyed; the WebView must not be used after this.
        webView.destroy();
        super.onDestroy();
    }
}
