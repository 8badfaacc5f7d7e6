/*
 * Checks that once a CustomToolbar bound with bindToDecorView gets a description, the plain title
 * block is hidden. Both the title and the description then show in the description block of the
 * activity_error layout. The layout is set before binding, and the asserted views are looked up in
 * the activity, so they are the views the toolbar updates.
 */
package pro.sytelor.androdesign.widget;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pro.evlemex.R;

@RunWith(RobolectricTestRunner.class)
public class CustomToolbarTest {

    @Test
    public void descriptionMovesTheTitleIntoTheDescriptionBlock() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_error);
        CustomToolbar toolbar = new CustomToolbar(activity).bindToDecorView();
        // The title is set before the description; the description then takes over showing it.
        toolbar.setTitle("Apps");
        toolbar.setDescription("All repositories");

        assertEquals(View.GONE, activity.findViewById(R.id.title_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.descr_layout).getVisibility());
        assertEquals("Apps", ((TextView) activity.findViewById(R.id.toolbar_descr_title)).getText().toString());
        assertEquals("All repositories", ((TextView) activity.findViewById(R.id.toolbar_descr)).getText().toString());
    }
}
