/*
 * Shows a web page in a WebView and passes its page events to a PageListener, and downloads files
 * in the background. DownloadTask hands its three string arguments to HttpConnector.download off
 * the UI thread, with the timeout and expected size given at construction.
 */
package pro.sytelor.andromeda;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import pro.sytelor.errors.WrappedException;
import pro.sytelor.util.HttpConnector;

/**
 * A web page in a WebView, and file downloads in the background.
 */
public class WebUtils {

	public interface PageListener {
		void onPageFinished(WebView view, String url);

		void onPageStarted(WebView view, String url, Bitmap favicon);
	}

	/** Loads the URL into the view, which reports its pages to the listener; returns the view. */
	@SuppressLint("SetJavaScriptEnabled")
	public static View createView(WebView view, String url, boolean javaScript, final PageListener listener) {
		// JavaScript stays off unless the caller asks for it.
		view.getSettings().setJavaScriptEnabled(javaScript);
		// setWebViewClient replaces any client set earlier; both callbacks call listener, so it
		// must not be null.
		view.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				listener.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				listener.onPageFinished(view, url);
			}
		});
		view.loadUrl(url);
		return view;
	}

	/** Downloads {url, file path, user agent} and reports to the listener. */
	public static class DownloadTask extends AsyncTask<String, Void, Void> {
		private final HttpConnector.ProgressListener listener;
		private final long expectedSize;
		private final int timeout;

		public DownloadTask(HttpConnector.ProgressListener listener, long expectedSize, int timeout) {
			this.listener = listener;
			this.expectedSize = expectedSize;
			this.timeout = timeout;
		}

		@Override
		protected Void doInBackground(String... args) {
			try {
				HttpConnector.download(args[0], new File(args[1]), args[2], timeout, listener, expectedSize);
			} catch (WrappedException | java.io.IOException e) {
				// Failures are reported through onError with code 0 instead of being thrown, since
				// nothing waits on the result.
				listener.onError(0, e.getMessage());
			}
			return null;
		}
	}
}
