/*
 * Hosts the storage login screen: it shows a loading text, builds a LoginManager from the
 * launching intent's extras, and lets that manager draw the login into the status text and button.
 * Key presses go to the manager, and the manager it returns replaces the current one.
 */
package pro.sytelor.storage;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

public class StorageActivity extends Activity {
    private LoginManager storageManager;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Resources.LayoutRes.content);
        statusText = (TextView) findViewById(Resources.IdRes.text);
        statusText.setText(Resources.StringRes.loading);

        Bundle bundle = getIntent().getExtras();

        String type = bundle.getString("type");

        try {
            storageManager = new LoginManager(this, bundle);
            storageManager.setBundle(type, bundle);

            // resetStorage returns the manager to use from here on, so the field is reassigned.
            storageManager = storageManager.resetStorage();
            storageManager.showLogin(statusText, findViewById(Resources.IdRes.button));
        } catch (StorageException e) {
            // A failure during setup is shown in place of the loading text.
            statusText.setText(e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            storageManager = storageManager.handleKey(keyCode);
        } catch (StorageException e) {
            statusText.setText(e.getMessage());
        }

        return super.onKeyDown(keyCode, event);
    }
}
