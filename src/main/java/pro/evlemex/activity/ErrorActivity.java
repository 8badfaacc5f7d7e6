/*
 * Shows the text of the intent's message extra under the app title, with a button that navigates
 * to MainActivity.
 */
package pro.evlemex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pro.sytelor.androdesign.widget.CustomToolbar;
import pro.sytelor.andromeda.AppManager;
import pro.evlemex.R;

public class ErrorActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        CustomToolbar actionBar = core.designHelper.getToolbar();
        actionBar.setTitle(R.string.app_name);
        actionBar.setDisplayHomeUp(true);
        // The intent must carry extras because getString is called on them directly; a missing
        // message leaves the title text empty.
        Bundle extras = getIntent().getExtras();
        final TextView title = (TextView) findViewById(R.id.title);
        title.setText(extras.getString("message"));
        Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.navigate(ErrorActivity.this, MainActivity.class);
            }
        });

    }
}
