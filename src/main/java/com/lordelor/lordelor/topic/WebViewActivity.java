/*
 * Loads the "articlelink" extra in a WebView that keeps followed links
 * inside itself. The "title" extra (when given) names the screen; the share menu hands the title
 * (else the page's own title), the link and the "thumb" extra to the share service.
 */
package com.lordelor.lordelor.topic;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordelor.lordelor.R;
import com.lordelor.lordelor.base.UmengBaseActivity;

public class WebViewActivity extends UmengBaseActivity {

    private WebView webView;
    private String title;
    private String articlelink;
    private String thumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        title = getIntent().getStringExtra("title");
        thumb = getIntent().getStringExtra("thumb");
        articlelink = getIntent().getStringExtra("articlelink");
        if (articlelink == null) {
            articlelink = "";
        }
        if (title != null) {
            setTitle(title);
        }
        webView.loadUrl(articlelink);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_newsdetails, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_titlebar_share:
                // Topics and the host's weibo link come without a title; the loaded page names it.
                String shareTitle = title != null ? title : webView.getTitle();
                if (shareTitle == null) {
                    shareTitle = "";
                }
                if (checkShare(shareTitle, articlelink)) {
                    share(this, shareTitle, getString(R.string.share_content), thumb, articlelink);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getPageName() {
        return "WebViewActivity";
    }
}
