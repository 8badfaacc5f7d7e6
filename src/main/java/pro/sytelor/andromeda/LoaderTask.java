/*
 * Runs a Loader's load on AsyncTask's worker thread. A progress dialog opens in onPreExecute and
 * closes in onPostExecute, which then hands the list to onResult on the UI thread.
 */
package pro.sytelor.andromeda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.List;

/**
 * Runs a loader on a worker thread behind a progress message. The loader returns an empty list
 * on success; otherwise the list holds the errors.
 */
public class LoaderTask extends AsyncTask<Object, Void, List<Object>> {

	public interface Loader {
		List<Object> load(Object... args);

		void onResult(List<Object> result);
	}

	private final Activity activity;
	private final int messageRes;
	private final Loader loader;
	private ProgressDialog dialog;

	public LoaderTask(Activity activity, int messageRes, Loader loader) {
		this.activity = activity;
		this.messageRes = messageRes;
		this.loader = loader;
	}

	@Override
	protected void onPreExecute() {
		// The indeterminate dialog is shown on the UI thread before load starts.
		dialog = ProgressDialog.show(activity, null, activity.getString(messageRes), true);
	}

	@Override
	protected List<Object> doInBackground(Object... args) {
		return loader.load(args);
	}

	@Override
	protected void onPostExecute(List<Object> result) {
		// The dialog is dismissed only while it is still showing.
		if (dialog.isShowing())
			dialog.dismiss();
		loader.onResult(result);
	}
}
