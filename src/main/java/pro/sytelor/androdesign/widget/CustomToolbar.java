/*
 * Wraps an activity's toolbar views. bindView or bindToDecorView finds the icon, divider line,
 * title and toolbar views by resource id, and for an AppCompatActivity installs that toolbar as
 * the support action bar. The other setters act on the views found there, so binding must come
 * before setIcon, setTitle, setDescription or setDisplayHomeUp. setShowLine is the exception: it
 * only takes effect if called before binding. Setters that return this can be chained.
 */
package pro.sytelor.androdesign.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pro.sytelor.androdesign.AppResources.ResourceIds;

public class CustomToolbar extends Toolbar {

  public ActionBar actionBar;
  /**
   * Looked up only on the first bind. A later bindView on another root keeps the toolbar found the
   * first time.
   */
  Toolbar actionToolbar;
  private View rootView;
  private Activity activity;
  private AppCompatActivity appCompatActivity;
  private ImageView iconView;
  private TextView titleView;
  private boolean showLine = false;
  private String title;

  public CustomToolbar(final Activity activity) {
    super(activity);
    this.activity = activity;
  }

  public CustomToolbar bindToDecorView() {
    return bindView(activity.getWindow().getDecorView());
  }

  /**
   * Needs a prior bindView, since iconView is only assigned there.
   */
  public CustomToolbar setIcon(final Drawable icon) {
    iconView.setVisibility(VISIBLE);
    iconView.setImageDrawable(icon);
    return this;
  }

  public CustomToolbar bindView(final View rootView) {
    this.rootView = rootView;
    iconView = (ImageView) rootView.findViewById(ResourceIds.icon);
    final View line = rootView.findViewById(ResourceIds.line);
    // Read once here, so setShowLine after binding does not show the line.
    if (showLine) {
      line.setVisibility(VISIBLE);
    }
    titleView = (TextView) rootView.findViewById(ResourceIds.toolbar_title);
    if (actionToolbar == null) {
      actionToolbar = (Toolbar) rootView.findViewById(ResourceIds.toolbar);
    }
    // Only an AppCompatActivity gets a support action bar. For any other activity, actionBar stays
    // null.
    if (activity instanceof AppCompatActivity) {
      appCompatActivity = (AppCompatActivity) activity;
      appCompatActivity.setSupportActionBar(actionToolbar);
      actionBar = appCompatActivity.getSupportActionBar();
    }
    return this;
  }

  /**
   * Must be called before bindView to have any effect.
   */
  public CustomToolbar setShowLine(final boolean showLine) {
    this.showLine = showLine;
    return this;
  }

  /**
   * Requires actionBar, which bindView sets only for an AppCompatActivity. Passing false changes
   * nothing, so it cannot turn the home-as-up button off.
   */
  public CustomToolbar setDisplayHomeUp(final boolean displayHomeUp) {
    if (displayHomeUp) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }
    return this;
  }

  public void setDescription(final int description) {
    setDescription(activity.getString(description));
  }

  /**
   * Hides the plain title row and shows the title-with-description row. It re-sends the stored
   * title to that row's title view, then writes the description. Afterwards titleView is left
   * pointing at the description view.
   */
  public void setDescription(final String description) {
    ((LinearLayout) rootView.findViewById(ResourceIds.title_layout)).setVisibility(GONE);
    ((LinearLayout) rootView.findViewById(ResourceIds.descr_layout)).setVisibility(VISIBLE);
    titleView = (TextView) rootView.findViewById(ResourceIds.toolbar_descr_title);
    setTitle(title);
    titleView = (TextView) rootView.findViewById(ResourceIds.toolbar_descr);
    titleView.setText(description);
  }

  /**
   * Overrides Toolbar's resource-id title so the text goes to the bound title view rather than the
   * toolbar's own title.
   */
  @Override
  public void setTitle(final int title) {
    setTitle(activity.getString(title));
  }

  /**
   * Stores the text so setDescription can re-apply it after switching layouts.
   */
  public void setTitle(final String title) {
    this.title = title;
    titleView.setText(title);
  }

}
