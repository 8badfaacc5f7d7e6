/*
 * Checks a remote feed for a newer app version and offers to open the store page. fetchWhatsNew
 * downloads a JSON array in the background and takes the first number of its last entry as
 * latestVersion. It adds a notice when that number exceeds the skip_version preference, and read
 * or parse failures are added as messages too. showWhatsNew shows any messages in a three-button
 * dialog.
 */
package pro.evlemex.task;

import android.app.AlertDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pro.sytelor.andromeda.AppManager;
import pro.sytelor.andromeda.IntentExtras;
import pro.sytelor.androdesign.DialogHelper;
import pro.sytelor.errors.OutOfMemoryWrapper;
import pro.sytelor.errors.WrappedException;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.NumberUtils;
import pro.evlemex.R;
import pro.evlemex.activity.MainActivity;

public class WhatsNewChecker extends AsyncTask<String, Void, Object> {
	private MainActivity activity;
	/**
	 * Shared between the background pass and the dialog's buttons.
	 */
	private int latestVersion;

	public WhatsNewChecker(MainActivity activity) {
		this.activity = activity;
	}

	public List<String> fetchWhatsNew(String... params) {
		List<String> messages = new ArrayList<String>(); 
		try {
			String json = HttpConnector.get(pro.evlemex.core.Constants.whatsNewUrl, activity.core.designHelper.userAgent);
			JSONArray whatsNew = new JSONArray(json);
			if (NumberUtils.length(whatsNew) > 0) {
				// Example: for [[10],[12]] the last entry gives 12, and the notice appears only if
				// skip_version is below 12.
				latestVersion = whatsNew.getJSONArray(ListUtils.lastIndex(whatsNew)).getInt(0);
				int skipVersion = activity.core.designHelper.prefs.getInt("skip_version", activity.core.designHelper.defaults.skipVersion);
				if (latestVersion > skipVersion) messages.add(activity.getString(R.string.whatsnew_version_old));
			}
		}
		catch (WrappedException we) {
			messages.add(we.toString());
		}
		catch (JSONException je) {
			messages.add(je.toString());
		}
		catch (OutOfMemoryWrapper oom) {
			messages.add(oom.toString());
		}
		return messages;
	}

	public void showWhatsNew(List<String> messages) {
		if (NumberUtils.size(messages) > 0) DialogHelper.showMessageDialog(
				activity,
				activity.core.designHelper.getDialogTheme(),
				R.string.title_alert,
				messages,
				new DialogHelper.ThreeButtonListener() {
					// Yes opens the store page, Cancel stores the version as skipped, and No only
					// closes the dialog.
					@Override
					public void onPositive(AlertDialog dialog) {
						dialog.dismiss();
						IntentExtras.openUrl(activity, AppManager.getStoreUrl(activity));
					}
					@Override
					public void onNegative(AlertDialog dialog) {
						dialog.dismiss();
						// This value was set in the background pass. It stays 0 if the feed could
						// not be read, and then an earlier skip is kept.
						if (latestVersion > 0) activity.core.designHelper.prefs.put("skip_version", latestVersion);
					}
					@Override
					public void onNeutral(AlertDialog dialog) {
						dialog.dismiss();
					}
				},
				R.string.yes,
				R.string.cancel,
				android.R.string.no
		);
	}

	@Override
	public Object doInBackground(String... params) {
		return fetchWhatsNew((String[]) params);
	}

	@Override
	public void onPostExecute(Object result) {
		List<String> messages = (List<String>)result;
		showWhatsNew(messages);
	}


}
