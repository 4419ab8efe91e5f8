/*
 * A plain stand-in for the browser's web view, which the page lends the module (e.g. for the
 * recommendation page): it fetches the URL over HTTP and shows the page's text, and tells its
 * client what the page's script would: that the page is ready (mttvideo://video/precoReady).
 */
package com.tencent.mtt.video.example;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewClient;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Besides the client calls, the loaded page only puts its text into a TextView and ignores script
 * interfaces, so what the module sees comes from loadUrl's posted callbacks.
 */
public class ExampleWebView implements IVideoWebViewProxy {
	/**
	 * Set on every loadUrl before the fetch starts, so it holds the last URL asked for even when
	 * that fetch fails.
	 */
	public String url;
	private final TextView mView;
	private final boolean mPrint;
	/**
	 * Read only on the main looper; destroy clears it, so a fetch that ends after destroy reports
	 * nothing.
	 */
	private IVideoWebViewClient mClient;

	public ExampleWebView(Context context, boolean print) {
		mView = new TextView(context);
		mPrint = print;
	}

	public View getView() { return mView; }
	public void setVideoWebViewClient(IVideoWebViewClient client) { mClient = client; }
	public void addJavascriptInterface(Object object, String name) { }
	public void destroy() { mClient = null; }

	public void loadUrl(final String url) {
		this.url = url;
		print("load " + url);
		// The fetch runs on a thread of its own so the network wait never blocks the main looper;
		// the outcome is posted back to the main looper, which VideoPlayerExample.runLooper
		// drains.
		new Thread(new Runnable() {
			public void run() {
				String page = null;
				try {
					page = fetch(url);
				} catch (IOException e) {
					print("error " + url);
				}
				// page is assigned inside the try, so it is copied to a final local for the posted
				// runnable; null here means the fetch threw.
				final String text = page;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						IVideoWebViewClient client = mClient;
						if (client == null) {
							return; // destroyed meanwhile
						}
						// onPageStarted comes first even on failure; then either onReceivedError
						// with -1 and stop, or the text, the ready URL and onPageFinished, in that
						// order.
						client.onPageStarted(url, null);
						if (text == null) {
							client.onReceivedError(-1, "cannot fetch the page", url);
							return;
						}
						mView.setText(text);
						client.shouldOverrideUrlLoading(ExampleWebView.this, "mttvideo://video/precoReady");
						client.onPageFinished(url);
					}
				});
			}
		}, "ExampleWebView").start();
	}

	private static String fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = connection.getResponseCode();
			// Any status outside 200 to 299, e.g. 404, becomes an IOException, so loadUrl reports
			// an error instead of showing an error page.
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs whether the body was read or an exception was thrown.
			connection.disconnect();
		}
	}

	private void print(String text) {
		// Only a view made with print set writes to standard output.
		if (mPrint) {
			System.out.println("web view: " + text);
		}
	}
}
