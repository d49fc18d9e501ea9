/*
 * Shows a web page or HTML file in a WebView, with a title in the action bar. Each of the three
 * startWeb helpers puts the URL, a title (a string resource id or plain text) and, in one case, an
 * anchor name into the launch Intent. onCreate reads these extras back and loads the URL. When the
 * page finishes loading, it calls a scrollTo function in the page with the anchor. Links tapped
 * inside the page leave the WebView and open through ACTION_VIEW.
 */
package fm.player.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import fm.player.R;

public class WebActivity extends BaseActivity{

	protected WebView webView;
	protected ProgressBar progressBar;
	/**
	 * Anchor handed to the page's scrollTo call. It is cleared after its first use, so later page
	 * loads in this WebView do not scroll again.
	 */
	String scrollTo;

	public static void startWeb(Context context, String htmlFileUrl, int titleResourceID){
		Intent i = new Intent(context, WebActivity.class);
		i.putExtra("titleResourceID", titleResourceID);
		i.putExtra("htmlFileUrl", htmlFileUrl);
		context.startActivity(i);
	}
	
	public static void startWeb(Context context, String htmlFileUrl, String titleText){
		Intent i = new Intent(context, WebActivity.class);
		i.putExtra("titleText", titleText);
		i.putExtra("htmlFileUrl", htmlFileUrl);
		
		context.startActivity(i);
	}

	public static void startWeb(Context context, String htmlFileUrl, String titleText, String scrollTo){
		Intent i = new Intent(context, WebActivity.class);
		i.putExtra("titleText", titleText);
		i.putExtra("htmlFileUrl", htmlFileUrl);
		i.putExtra("scrollTo", scrollTo);
		
		context.startActivity(i);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// -1 means no resource id was passed. A resource id wins over text, and if neither extra
		// is present the action bar title is left as the base activity set it.
		int titleResourceID = getIntent().getIntExtra("titleResourceID", -1);
		String titleText = getIntent().getStringExtra("titleText");

		if (titleResourceID != -1) {
			mActionBar.setTitle(titleResourceID);
		} else if (titleText != null) {
			mActionBar.setTitle(titleText);
		}

		scrollTo = getIntent().getStringExtra("scrollTo");
		webView = (WebView) findViewById(R.id.webViewHtml);
        String htmlFileUrl = getIntent().getStringExtra("htmlFileUrl");
		WebSettings settings = webView.getSettings();
		// JavaScript must be on, or the javascript: scrollTo call made in onPageFinished would not
		// run.
		settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
                if(scrollTo != null){
                    // The anchor is placed between single quotes, so the page receives it as a
                    // string argument.
                    view.loadUrl("javascript:scrollTo('"+scrollTo+"')");
                    scrollTo=null;
                }
            }

            // For any non-null URL, the link goes to whatever app handles ACTION_VIEW. Returning
            // true keeps the WebView on the current page, even when the catch below swallows a
            // failed start.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (RuntimeException e) {
                        // No app can open this link, or the platform refuses to share the URI.
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
            }
            }
        });

        // With no URL extra, the WebView stays blank.
        if (htmlFileUrl != null) {
			webView.loadUrl(htmlFileUrl);
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen rather than navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
