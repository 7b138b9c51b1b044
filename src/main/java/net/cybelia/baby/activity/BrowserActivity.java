/*
 * Full-screen WebView that loads the URL passed through open(), with JavaScript, zoom controls,
 * wide viewport and DOM storage each switched on only when the caller asks. The extra keys written
 * in open() must match the ones read in onCreate. The back button closes the screen, and
 * long-pressing an image hands its address to PreviewImageActivity.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.cybelia.baby.R;

public class BrowserActivity extends BaseActivity implements View.OnClickListener,
		View.OnLongClickListener {

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_browser);

		findViewById(R.id.btnBack).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setOnLongClickListener(this);

		Intent intent = getIntent();
		WebSettings settings = mWebView.getSettings();
		// An absent extra reads as false, so a bare intent gets a WebView with all four options
		// off.
		settings.setJavaScriptEnabled(intent.getBooleanExtra("extra_javascript", false));
		settings.setBuiltInZoomControls(intent.getBooleanExtra("extra_zoom", false));
		settings.setUseWideViewPort(intent.getBooleanExtra("extra_wide_view_port", false));
		settings.setDomStorageEnabled(intent.getBooleanExtra("extra_dom_storage", false));
		mWebView.loadUrl(intent.getStringExtra("extra_url"));
	}

	@Override
	public void onClick(View view) {
		this.finish();
	}

	@Override
	public boolean onLongClick(View view) {
		WebView.HitTestResult result = mWebView.getHitTestResult();
		// Only image hits are consumed; returning false leaves other long presses to the WebView's
		// own handling.
		if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
			PreviewImageActivity.open(this, result.getExtra());
			return true;
		}
		return false;
	}

	public static final void open(Context context, String url, boolean javaScript,
			boolean zoom, boolean wideViewPort, boolean domStorage) {
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("extra_url", url);
		intent.putExtra("extra_javascript", javaScript);
		intent.putExtra("extra_zoom", zoom);
		intent.putExtra("extra_wide_view_port", wideViewPort);
		intent.putExtra("extra_dom_storage", domStorage);
		context.startActivity(intent);
	}
}
