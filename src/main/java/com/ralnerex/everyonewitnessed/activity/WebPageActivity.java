/*
 * initView reads the title and URL extras and applies the title, and initData loads the URL.
 * newInstance builds the extras under the keys that initView reads. A missing or empty value
 * leaves the bar's layout title in place or the page blank.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.widget.TitleBar;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;

/**
 * Shows the page at the "url" extra under the "title" extra.
 */
public class WebPageActivity extends BaseActivity {

    private TitleBar mTitleBar;
    private WebView mWebView;

    private String mTitle;
    private String mUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_page;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        mUrl = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");
        mTitleBar = findViewById(R.id.title_bar);
        mWebView = contentView.findViewById(R.id.web_view);

        // A null or empty title keeps whatever title the layout gives the bar.
        if (!TextUtils.isEmpty(mTitle))
            mTitleBar.setTitle(mTitle);
    }

    @Override
    public void initEvent() {
        // Links open inside this screen rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        // Nothing is loaded when the url extra is missing or empty.
        if (!TextUtils.isEmpty(mUrl))
            mWebView.loadUrl(mUrl);
    }

    /**
     * 启动方法
     */
    public static void newInstance(Context context, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        ActivityTool.skipActivity(context, WebPageActivity.class, bundle);
    }
}
