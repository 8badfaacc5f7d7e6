/*
 * Builds, shows and wires Android AlertDialogs for messages, confirmations, custom layouts,
 * checklists, icon lists and single-choice lists, plus helpers that check text fields and turn
 * HTML into styled text. Most public entry points resolve string resource ids through
 * stringOrEmpty, fill a builder through a buildDialogBuilder overload, create and show the dialog,
 * and then pass it to a bind method. The bind method replaces each button's click handler with one
 * that calls the caller's listener interface. Because those handlers are set on the Button views
 * themselves, pressing a button no longer closes the dialog, so a listener that wants it closed
 * calls dismiss. Two static fields, selectedItems and selectedIndex, carry checklist and choice
 * state from the show methods to the button handlers, and every dialog open at the same time
 * shares them.
 */
package pro.sytelor.androdesign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pro.sytelor.androdesign.widget.ItemConfig;
import pro.sytelor.andromeda.DeviceUtils;
import pro.sytelor.andromeda.AppManager;
import pro.sytelor.andromeda.ErrorMessages;
import pro.sytelor.util.ListUtils;
import pro.sytelor.util.HttpConnector;
import pro.sytelor.util.NumberUtils;
import pro.sytelor.util.archive.ArchiveException;

public class DialogHelper {

    /**
     * Checklist selection that showCheckListDialog builds and that its button handlers read at the
     * moment of the press. Opening another checklist replaces the list, so an earlier checklist
     * still on screen then reports the newer list.
     */
    private static List<ItemConfig> selectedItems;
    /**
     * Position of the latest choice in a single-choice dialog. showChoiceDialog seeds it from
     * checked, row taps overwrite it and bindChoiceButtons reads it when a button is pressed. Both
     * single-choice variants write it on tap, so open choice dialogs share one value.
     */
    private static int selectedIndex;

    /**
     * Returns the spinner's current position as the Spinner reports it, with no lookup into the
     * adapter's data.
     */
    public static int selectedPosition(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Linear search that compares value with valueAt(2) of each ItemConfig in order and returns
     * the first matching index, or -1 when none match. For third values "a", "b", "b", looking up
     * "b" returns 1. The stored value's equals is called, so each item's valueAt(2) must be
     * non-null.
     */
    public static int indexOfValue(String value, List<ItemConfig> configList) {
        for (int i = 0; i < NumberUtils.size(configList); i++) {
            if (configList.get(i).valueAt(2).equals(value)) return i;
        }
        return -1;
    }

    /**
     * Callbacks for showCustomDialog. onBindView gets the builder and the freshly inflated layout
     * and returns the view that is actually placed in the dialog. The button callbacks receive
     * that same returned view, so they can read the fields the user filled in.
     */
    public interface ViewDialogListener {
        View onBindView(AlertDialog.Builder builder, View layout);
        void onPositive(AlertDialog dialog, View layout);
        void onNegative(AlertDialog dialog, View layout);
    }

    /**
     * Callbacks for showCheckListDialog. onBindView can decorate or replace each row view, and the
     * button callbacks get the shared selectedItems list as it stands when the button is pressed.
     */
    public interface MultiChoiceListener {
        View onBindView(AlertDialog.Builder builder, View layout);
        void onItemClick(DialogInterface dialog, ItemConfig item);
        void onPositive(AlertDialog dialog, List<ItemConfig> itemList);
        void onNegative(AlertDialog dialog, List<ItemConfig> itemList);
    }

    /**
     * Callbacks for showIconListDialog. onBindView can adjust or replace each row, and onItemClick
     * gets the ItemConfig at the tapped position.
     */
    public interface ItemViewListener {
        View onBindView(AlertDialog.Builder builder, View layout);
        void onItemClick(DialogInterface dialog, ItemConfig item);
    }

    /**
     * Button callbacks used by bindTwoButtons. The bound handlers replace the dialog's own, so a
     * press leaves the dialog open unless the callback calls dismiss.
     */
    public interface TwoButtonListener {
        void onPositive(AlertDialog dialog);
        void onNegative(AlertDialog dialog);
    }

    /**
     * Three-button form of the same contract, bound by bindThreeButtons. Each callback decides for
     * itself whether the dialog closes.
     */
    public interface ThreeButtonListener {
        void onPositive(AlertDialog dialog);
        void onNeutral(AlertDialog dialog);
        void onNegative(AlertDialog dialog);
    }

    /**
     * Single-button callback for bindOneButton. The default used by showMessageDialog simply
     * dismisses.
     */
    public interface OneButtonListener {
        void onPositive(AlertDialog dialog);
    }

    /**
     * Receives the tapped row's position. The choice and plain list dialogs call dismiss before
     * calling this.
     */
    public interface ItemClickListener {
        void onItemClick(DialogInterface dialog, int which);
    }

    /**
     * onItemClick fires on every tap without closing the dialog. The button callbacks receive
     * selectedIndex as it stands when the button is pressed.
     */
    public interface ChoiceListener {
        void onItemClick(DialogInterface dialog, int which);
        void onPositive(AlertDialog dialog, int which);
        void onNegative(AlertDialog dialog, int which);
    }

    /**
     * Passes false for cancellable, so builders made here ignore back presses and outside touches.
     */
    public static AlertDialog.Builder createBuilder(Activity activity,
                                                    final int dialogTheme) {
        return createBuilder(activity, dialogTheme, false);
    }

    /**
     * Returns the resource string, or "" when the id is zero or negative. Most buildDialogBuilder
     * overloads then skip that title or message instead of setting an empty one.
     */
    private static String stringOrEmpty(Activity activity, int messageId) {
        return messageId > 0 ? activity.getString(messageId) : "";
    }

    /**
     * Makes default alert dialog builder using supplied {@code message} and
     * {@code positiveButtonText}
     *
     * @param activity           the current activity
     * @param dialogTheme        dialog theme
     * @param dialogTitle        dialog's title
     * @param dialogMessage      dialog's message
     * @param positiveButtonText the text for positive button
     */
    public static AlertDialog.Builder buildDialogBuilder(Activity activity,
                                                         int dialogTheme, String dialogTitle, Object dialogMessage,
                                                         int positiveButtonText) {
        // Non-cancelable through the two-argument createBuilder. A null dialogTitle would throw at
        // the equals check, so callers pass "" when there is no title.
        AlertDialog.Builder builder = createBuilder(activity, dialogTheme);

        if (!dialogTitle.equals("")) builder.setTitle(dialogTitle);
        // Unlike the other overloads, this one sets the message even when it is "". Used directly,
        // the empty listener below lets AlertDialog's default handling close the dialog on a
        // press. showMessageDialog later replaces that handler through bindOneButton.
        setMessageContent(builder, dialogMessage);
        if (positiveButtonText > 0) {
            builder.setPositiveButton(positiveButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }

        return builder;
    }

    /**
     * Makes default alert dialog builder using supplied {@code message} and
     * {@code positiveButtonText}
     *
     * @param activity           the current activity
     * @param dialogTheme        dialog theme
     * @param dialogTitle        dialog's title
     * @param dialogMessage      dialog's message
     * @param positiveButtonText the text for positive button
     * @param negativeButtonText the text for negative button
     */
    public static AlertDialog.Builder buildDialogBuilder(Activity activity,
                                                         int dialogTheme, String dialogTitle, Object dialogMessage,
                                                         int positiveButtonText, int negativeButtonText,
                                                         int neutralButtonText) {
        // Same as the eight-argument overload with cancelable set to false.
        return buildDialogBuilder(activity, dialogTheme, dialogTitle,
                dialogMessage, positiveButtonText, negativeButtonText,
                neutralButtonText, false);
    }

    /**
     * Makes default alert dialog builder using supplied {@code message} and
     * {@code positiveButtonText}
     *
     * @param activity           the current activity
     * @param dialogTheme        dialog theme
     * @param dialogTitle        dialog's title
     * @param dialogMessage      dialog's message
     * @param positiveButtonText the text for positive button
     * @param negativeButtonText the text for negative button
     * @param cancelable         make dialog cancelable or not
     */
    public static AlertDialog.Builder buildDialogBuilder(Activity activity,
                                                         int dialogTheme, String dialogTitle, Object dialogMessage,
                                                         int positiveButtonText, int negativeButtonText,
                                                         int neutralButtonText, boolean cancelable) {
        AlertDialog.Builder builder = createBuilder(activity, dialogTheme,
                cancelable);

        // Only an empty String counts as "no message" here. Any other object goes to
        // setMessageContent.
        if (!dialogTitle.equals("")) builder.setTitle(dialogTitle);
        if (!dialogMessage.equals("")) setMessageContent(builder, dialogMessage);

        // Each button is added only when its text id is positive, and 0 leaves it out. The bind
        // methods apply the same test, so they touch only buttons that were given text.
        if (positiveButtonText > 0) {
            builder.setPositiveButton(positiveButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }
        if (neutralButtonText > 0) {
            builder.setNeutralButton(neutralButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }
        if (negativeButtonText > 0) {
            builder.setNegativeButton(negativeButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }

        return builder;
    }

    /**
     * Makes default alert dialog builder using supplied {@code message} and
     * {@code positiveButtonText}
     *
     * @param activity           the current activity
     * @param dialogTheme        dialog theme
     * @param dialogTitle        dialog's title
     * @param dialogMessage      dialog's message
     * @param positiveButtonText the text for positive button
     * @param negativeButtonText the text for negative button
     */
    public static AlertDialog.Builder buildDialogBuilder(Activity activity,
                                                         int dialogTheme, int dialogTitle, Object dialogMessage,
                                                         int positiveButtonText, int negativeButtonText) {
        AlertDialog.Builder builder = createBuilder(activity, dialogTheme);

        // Here the title is a resource id, set only when it is positive. The message rule is the
        // same as in the string-title overloads.
        if (dialogTitle > 0) builder.setTitle(dialogTitle);
        if (!dialogMessage.equals("")) setMessageContent(builder, dialogMessage);

        if (positiveButtonText > 0) {
            builder.setPositiveButton(positiveButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }
        if (negativeButtonText > 0) {
            builder.setNegativeButton(negativeButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }

        return builder;
    }

    /**
     * Turns the message object into text. A CharSequence passes through untouched, so spans such
     * as those from fromHtml survive. A List is joined by ListUtils.join, and anything else goes
     * through String.valueOf, so a null message becomes the text "null".
     */
    private static void setMessageContent(AlertDialog.Builder builder,
                                          Object dialogMessage) {
        CharSequence message;
        if (dialogMessage instanceof CharSequence) {
            message = (CharSequence) dialogMessage;
        } else if (dialogMessage instanceof List<?>) {
            message = ListUtils.join((List<?>) dialogMessage);
        } else {
            message = String.valueOf(dialogMessage);
        }
        builder.setMessage(message);
    }

    /**
     * Makes alert dialog builder with given theme
     *
     * @param activity    the current activity making the builder
     * @param theme       id of the theme to be used for the builder
     * @param cancellable true to enable cancel
     * @return Builder object
     */
    public static AlertDialog.Builder createBuilder(Activity activity,
                                                    int theme, boolean cancellable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
        // With false, back presses and touches outside the window do not close the dialog. Only
        // code that calls dismiss closes it.
        builder.setCancelable(cancellable);
        return builder;
    }

    /**
     * The message argument here is a layout resource id. It becomes showCustomDialog's layout,
     * which is inflated as the dialog's content.
     */
    public static AlertDialog showDialog(Activity activity, int theme,
                                         int title, int message, ViewDialogListener listener,
                                         int positiveButton, int negativeButton) {
        return showCustomDialog(activity, theme,
                stringOrEmpty(activity, title), message, listener,
                positiveButton, negativeButton);
    }

    /**
     * AppResources.LayoutIds.dialog goes to the adapter constructor, and each row is inflated from
     * dialog_list_checkbox.
     */
    public static AlertDialog showDialog(Activity activity, int theme,
                                         int title, List<ItemConfig> items, MultiChoiceListener listener,
                                         int positiveButton, int negativeButton) {
        return showCheckListDialog(activity, theme, title,
                AppResources.LayoutIds.dialog, AppResources.LayoutIds.dialog_list_checkbox,
                items, listener, positiveButton, negativeButton);
    }

    /**
     * The message id is given to showChoiceDialog, where it serves as the ArrayAdapter's row
     * layout rather than as text.
     */
    public static AlertDialog showDialog(Activity activity, int theme,
                                         int title, int message, String[] items,
                                         ItemClickListener listener) {
        return showChoiceDialog(activity, theme,
                stringOrEmpty(activity, title), message, items, listener);
    }

    /**
     * layoutResId is the row layout and checked is the row selected at first. The buttons report
     * the latest tapped row through selectedIndex.
     */
    public static AlertDialog showDialog(Activity activity, int theme,
                                         int title, int layoutResId, String[] items, int checked,
                                         ChoiceListener listener, int positiveButton, int negativeButton) {
        return showChoiceDialog(activity, theme,
                stringOrEmpty(activity, title), layoutResId, items, checked,
                listener, positiveButton, negativeButton);
    }

    /**
     * Single-choice list without buttons: a tap records the row, dismisses the dialog and calls
     * the listener.
     */
    public static AlertDialog showDialog(Activity activity, int theme,
                                         int title, int layoutResId, String[] items, int checked,
                                         ItemClickListener listener) {
        return showChoiceDialog(activity, theme,
                stringOrEmpty(activity, title), layoutResId, items, checked,
                listener);
    }

    /**
     * The message id is resolved to text, giving "" for 0 and therefore no message line. The title
     * stays an id for the int-title builder.
     */
    public static AlertDialog showDialog(Activity activity, int theme, int title,
                                         int messageId, TwoButtonListener listener,
                                         int positiveButton, int negativeButton) {
        return showMessageDialog(activity, theme, title,
                stringOrEmpty(activity, messageId), listener, positiveButton,
                negativeButton);
    }

    public static AlertDialog showDialog(Activity activity, int theme, int title,
                                         int messageId, OneButtonListener listener,
                                         int positiveButton) {
        return showMessageDialog(activity, theme, title,
                stringOrEmpty(activity, messageId), listener, positiveButton);
    }

    /**
     * Joins the list into one message and shows it with an OK button that dismisses.
     */
    public static AlertDialog showMessageDialog(Activity activity, int theme,
                                                int title, List<?> items) {
        return showMessageDialog(
                activity,
                theme,
                title,
                ListUtils.join(items));
    }

    public static void showNamesDialog(final Activity activity,
                                       final int theme, final int title, final int message,
                                       final List<String> names) {
        showNamesDialog(activity, theme, title, message, names, false);
    }

    /**
     * Replaces every "%apps%" in the resolved message with ListUtils.join of the names. A message
     * id of 0 yields "" and so no message at all.
     */
    public static void showNamesDialog(final Activity activity,
                                       final int theme, final int title, final int message,
                                       final List<String> names, final boolean showDashboard) {
        showMessageDialog(activity, theme, title, stringOrEmpty(activity, message)
                .replace("%apps%", ListUtils.join(names)), new TwoButtonListener() {

            @Override
            public void onPositive(AlertDialog dialog) {
                // OK calls AppManager.handleApp once per name, in list order, and leaves the
                // dialog open because the bound handler does not dismiss. An empty names list does
                // nothing.
                for (String x : names) {
                    AppManager.handleApp(activity, x);
                }
            }

            @Override
            public void onNegative(AlertDialog dialog) {
                // Cancel dismisses first, so the dashboard opens with this dialog already closed.
                dialog.dismiss();
                if (showDashboard) {
                    AppManager.showDashboard(activity);
                }
            }
        }, android.R.string.ok, AppResources.StringIds.cancel);
    }

    /**
     * OK re-runs DeviceUtils.run, the reboot. An ArchiveException opens an error dialog on top of
     * this one, which stays open so the user can retry. Cancel dismisses and opens the dashboard
     * only when showDashboard is set.
     */
    public static void showRetryDialog(final Activity activity,
                                       final int theme, final int title, final int message,
                                       final boolean showDashboard) {
        // Goes through the TwoButtonListener showDialog overload, which resolves the message id
        // with stringOrEmpty and binds OK and Cancel after showing.
        showDialog(activity, theme, title, message, new TwoButtonListener() {

            @Override
            public void onPositive(AlertDialog dialog) {
                try {
                    DeviceUtils.run();
                } catch (ArchiveException e) {
                    // The error dialog reuses this dialog's theme and title id, with text built by
                    // ErrorMessages.format from the caught exception.
                    showMessageDialog(activity, theme, title,
                            ErrorMessages.format(activity, e));
                }
            }

            @Override
            public void onNegative(AlertDialog dialog) {
                dialog.dismiss();
                if (showDashboard) {
                    AppManager.showDashboard(activity);
                }
            }
        }, android.R.string.ok, AppResources.StringIds.cancel);
    }

    /**
     * Joins the list into the message, then shows it with positive and negative buttons bound to
     * the listener.
     */
    public static AlertDialog showMessageDialog(Activity activity, int theme,
                                                int title, List<?> items, TwoButtonListener listener,
                                                int positiveButton, int negativeButton) {
        return showMessageDialog(
                activity,
                theme,
                title,
                ListUtils.join(items),
                listener,
                positiveButton,
                negativeButton);
    }

    /**
     * Joins the list into the message, then shows it with one positive button bound to the
     * listener.
     */
    public static AlertDialog showMessageDialog(Activity activity, int theme,
                                                int title, List<?> items, OneButtonListener listener,
                                                int positiveButton) {
        return showMessageDialog(
                activity,
                theme,
                title,
                ListUtils.join(items),
                listener,
                positiveButton);
    }

    /**
     * Resolves the message id to text, giving "" for ids of 0 or below.
     */
    public static AlertDialog showMessageDialog(Activity activity, int theme,
                                                int title, int messageId) {
        return showMessageDialog(activity, theme, title,
                stringOrEmpty(activity, messageId));
    }

    /**
     * Resolves the title id to text first, so a title id of 0 means no title.
     */
    public static AlertDialog showMessageDialog(Activity activity, int theme,
                                                int title, Object message) {
        return showMessageDialog(activity, theme, stringOrEmpty(activity, title),
                message);
    }

    /**
     * Opens a dialog with {@code message} and an OK button that dismisses it
     */
    public static AlertDialog showMessageDialog(Activity activity, int theme,
                                                String title, Object message) {
        // The default listener dismisses on OK. This restores the usual close-on-press behaviour
        // that binding the button otherwise removes.
        return showMessageDialog(activity, theme, title, message,
                new OneButtonListener() {

                    @Override
                    public void onPositive(AlertDialog dialog) {
                        dialog.dismiss();
                    }
                }, android.R.string.ok);
    }

    /**
     * Opens a dialog with text {@code message} and given
     * {@link OneButtonListener}
     *
     * @param activity {@code Activity} reference
     * @param theme    dialog theme resource id
     * @param title    dialog title
     * @param message  dialog message
     * @param listener listener to handle button actions
     */
    public static AlertDialog showMessageDialog(Activity activity, int theme,
                                                int title, Object message, OneButtonListener listener,
                                                int positiveButton) {
        return showMessageDialog(activity, theme,
                stringOrEmpty(activity, title), message, listener,
                positiveButton);
    }

    public static AlertDialog showMessageDialog(Activity activity, int theme,
                                                int title, Object message, TwoButtonListener listener,
                                                int positiveButton, int negativeButton) {
        // Uses the int-title builder, which is non-cancelable and sets the title only for a
        // positive id.
        AlertDialog dialog = buildDialogBuilder(activity, theme, title,
                message, positiveButton, negativeButton).create();
        // Showing first means the dialog is fully created and its buttons exist when
        // bindTwoButtons looks them up with getButton.
        dialog.show();

        return bindTwoButtons(dialog, listener, positiveButton,
                negativeButton);
    }

    /**
     * Opens a dialog with given {@code message} and given {@link
     * ThreeButtonListener}
     *
     * @param activity {@code Activity} reference
     * @param theme    dialog theme resource id
     * @param title    dialog title
     * @param message  dialog message
     * @param listener listener to handle button actions
     */
    public static AlertDialog showMessageDialog(Activity activity, int theme,
                                                int title, Object message, ThreeButtonListener listener,
                                                int positiveButton, int negativeButton, int neutralButton) {
        return showMessageDialog(activity,
                theme, stringOrEmpty(activity, title), message, listener,
                positiveButton, negativeButton, neutralButton);
    }

    public static AlertDialog showMessageDialog(Activity activity,
                                                int theme, String title, Object message,
                                                ThreeButtonListener listener, int positiveButton,
                                                int negativeButton, int neutralButton) {
        // Goes through the seven-argument builder, which passes cancelable false and skips a
        // message that is "".
        AlertDialog dialog = buildDialogBuilder(activity, theme, title,
                message, positiveButton, negativeButton,
                neutralButton).create();
        dialog.show();

        return bindThreeButtons(dialog, listener, positiveButton,
                negativeButton, neutralButton);
    }

    public static AlertDialog showMessageDialog(Activity activity,
                                                int theme, String title, Object message,
                                                OneButtonListener listener, int positiveButton) {
        // The five-argument builder sets the message even when it is "", and adds only the
        // positive button.
        AlertDialog dialog = buildDialogBuilder(activity, theme, title,
                message, positiveButton).create();
        dialog.show();

        return bindOneButton(dialog, listener, positiveButton);
    }

    /**
     * The retry dialog with OK and Cancel. showDashboard is false, so Cancel only dismisses.
     */
    public static void showRetryDialog(final Activity activity, int theme,
                                   int title, int message) {
        showRetryDialog(activity, theme, title, message, false);
    }

    /**
     * True when the field holds at least one character. Whitespace alone counts as text.
     */
    public static boolean hasText(TextView view) {
        return !TextUtils.isEmpty(DialogHelper.textOf(view));
    }

    /**
     * Passes the field's current text to HttpConnector.isValidUrl and returns its verdict
     * unchanged.
     */
    public static boolean isValidText(TextView view) {
        return HttpConnector.isValidUrl(DialogHelper.textOf(view));
    }

    /**
     * Casts to Spannable, so the argument must be mutable spanned text, otherwise a
     * ClassCastException is thrown. For each URLSpan it adds an UnderlineSpan subclass whose
     * updateDrawState turns underlining off over the same range. The links keep their URLSpan and
     * stay clickable. The same object is changed in place and returned.
     */
    public static Spannable underlineLinks(Spanned dialogText) {
        Spannable text = (Spannable) dialogText;
        URLSpan[] urls = text.getSpans(0,
                NumberUtils.length(text), URLSpan.class);

        for (URLSpan span : urls) {
            UnderlineSpan underlineSpan = new UnderlineSpan() {
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setUnderlineText(false);
                }
            };
            // The new span uses the link's own start and end, so only the link text is affected.
            text.setSpan(
                    underlineSpan,
                    text.getSpanStart(span),
                    text.getSpanEnd(span),
                    0
            );
        }

        return text;
    }

    /**
     * From API 24 on, FROM_HTML_MODE_LEGACY selects the same parsing as the single-argument call
     * used on older versions, so the result does not depend on the device's version.
     */
    public static Spanned fromHtml(String text) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        }

        return Html.fromHtml(text);
    }

    /**
     * These View overloads cast to TextView, so passing any other kind of view throws
     * ClassCastException.
     */
    public static boolean validateField(Context context, TextView field,
                                        View errorMessage, int errorMessageId) {
        return validateField(context, field, (TextView) errorMessage, errorMessageId);
    }

    public static boolean validateField(Context context, TextView field, View errorMessage,
                                        int errorMessageId, boolean condition) {
        return validateField(context, field, (TextView) errorMessage,
                errorMessageId, condition);
    }

    /**
     * Shows the resource message when the field is empty, or when it is URL-typed and its text
     * fails isValidUrl. Returns true when the field passes.
     */
    public static boolean validateField(Context context, TextView field,
                                        TextView errorMessage, int errorMessageId) {
        return setErrorMessage(field, errorMessage,
                context.getString(errorMessageId));
    }

    public static boolean validateField(Context context, TextView field,
                                        TextView errorMessage, int errorMessageId, boolean condition) {
        return setErrorMessage(field, errorMessage,
                context.getString(errorMessageId), condition);
    }

    /**
     * Here condition true means the error applies: the message is shown and false is returned.
     */
    public static boolean validateField(Context context, boolean condition,
                                        View errorMessage, int errorMessageId) {
        return validateField(context, condition, (TextView) errorMessage,
                errorMessageId);
    }

    public static boolean validateField(Context context, boolean condition,
                                        TextView errorMessage, int errorMessageId) {
        return setErrorVisibility(condition, errorMessage,
                context.getString(errorMessageId));
    }

    /**
     * Casts both views to TextView and checks the field unconditionally.
     */
    public static boolean setErrorMessage(View v, View errorMessage, String text) {
        return setErrorMessage((TextView) v, (TextView) errorMessage, text);
    }

    public static boolean setErrorMessage(TextView field, TextView errorMessage,
                                          String text) {
        return setErrorMessage(field, errorMessage, text, true);
    }

    /**
     * Returns true when the field passes. A false condition disables the check and hides the error
     * whatever the field holds.
     */
    public static boolean setErrorMessage(TextView field, TextView errorMessage,
                                          String text, boolean condition) {
        // && binds tighter than ||, so this reads condition && ((uriTyped && !validUrl) || empty).
        // Example with condition true: a URL-typed field whose text isValidUrl rejects yields
        // true, so the error shows and false is returned. The same field left empty errs through
        // the empty test. A plain text field holding "abc" yields false. The input type must equal
        // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_URI exactly, so any extra flag skips the URL
        // check.
        condition = condition
                && (field.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI)
                && !isValidText(field) || !hasText(field));
        return setErrorVisibility(condition, errorMessage, text);
    }

    /**
     * Returns the opposite of condition, so true means no error.
     */
    public static boolean setErrorVisibility(boolean condition, TextView errorMessage,
                                             String text) {
        if (condition) {
            errorMessage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the message's space in the layout, so the form does not shift as
            // errors come and go. The text is cleared as well.
            errorMessage.setVisibility(View.INVISIBLE);
            text = "";
        }
        errorMessage.setText(text);
        return !condition;
    }

    /**
     * Casts to TextView, so any other kind of view throws ClassCastException.
     */
    public static String textOf(View v) {
        return textOf((TextView) v);
    }

    public static String textOf(TextView v) {
        return v.getText().toString();
    }

    /**
     * The layout is inflated with a null root because the dialog has no parent view yet. The
     * layout's root LayoutParams are dropped as a result, which is what the lint suppression
     * covers.
     */
    @SuppressLint("InflateParams")
    public static AlertDialog showCustomDialog(Activity activity, int theme,
                                               String title, int layout, ViewDialogListener listener,
                                               int positiveButton, int negativeButton) {
        // The empty message and the 0 neutral id leave only the title, the custom view and the
        // positive and negative buttons. The builder is non-cancelable.
        AlertDialog.Builder alertDialog = DialogHelper.buildDialogBuilder(activity,
                theme, title, "", positiveButton, negativeButton, 0);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // onBindView may return a different view from the one inflated. The returned view is the
        // one shown and the one handed to the button callbacks.
        final View view = listener.onBindView(alertDialog,
                inflater.inflate(layout, null));

        alertDialog.setView(view);
        AlertDialog dialog = alertDialog.create();

        dialog.show();
        return bindViewButtons(dialog, listener, positiveButton,
                negativeButton, view);
    }

    public static AlertDialog showCheckListDialog(Activity activity,
                                                  int theme, int title, int itemLayout,
                                                  int iconLayout, List<ItemConfig> items,
                                                  MultiChoiceListener listener, int positiveButton,
                                                  int negativeButton) {
        return showCheckListDialog(activity, theme,
                stringOrEmpty(activity, title), itemLayout, iconLayout, items,
                listener, positiveButton, negativeButton);
    }

    public static AlertDialog showCheckListDialog(final Activity activity,
                                                  int theme, String title, final int itemLayout,
                                                  final int iconLayout, final List<ItemConfig> items,
                                                  final MultiChoiceListener listener, int positiveButton,
                                                  int negativeButton) {

        // This is a new list, so adds and removes here never change the caller's list. The
        // ItemConfig objects are shared, though, and their showTitle flag is flipped in place. The
        // list starts with the items whose showTitle is set.
        selectedItems = new ArrayList<>();
        for (ItemConfig item : items)
            if (item.showTitle) selectedItems.add(item);

        // Non-cancelable, so back presses and outside touches leave the checklist open. The
        // buttons' listeners decide when it closes.
        final AlertDialog.Builder builder = DialogHelper.buildDialogBuilder(
                activity, theme, title, "", positiveButton, negativeButton, 0,
                false);

        // These strings are only the adapter's backing data, and they fix the row count at items'
        // size. getView below builds each row from items directly.
        final String[] itemStrings = new String[NumberUtils.size(items)];

        for (int i = 0; i < NumberUtils.size(items); i++) {
            ItemConfig model = items.get(i);
            itemStrings[i] = model.valueAt(0);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                itemLayout, itemStrings) {
            // Ignores convertView and inflates a fresh iconLayout row every time, so no row
            // carries another item's click handler. itemLayout is used only by the constructor.
            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {

                // Final so the click handler below toggles this row's own ItemConfig.
                final ItemConfig model = items.get(position);

                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View itemView = inflater.inflate(iconLayout, parent, false);

                LinearLayout checkboxLayout = (LinearLayout) itemView
                        .findViewById(AppResources.ResourceIds.linear_layout);

                final CheckBox checkbox = (CheckBox) itemView
                        .findViewById(AppResources.ResourceIds.checkbox);
                TextView title = (TextView) itemView
                        .findViewById(AppResources.ResourceIds.title);

                // The checkbox mirrors the item's flag, so a row scrolled back into view shows the
                // current state.
                checkbox.setChecked(model.showTitle);
                checkboxLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // selectedItems is updated from the old flag before the flag flips.
                        // Example: an unchecked item (showTitle false) is added, then its checkbox
                        // and flag become true. A second click removes it and resets both.
                        // Flipping first would reverse the add and the remove.
                        if (model.showTitle) {
                            selectedItems.remove(model);
                        } else {
                            selectedItems.add(model);
                        }

                        checkbox.setChecked(!model.showTitle);
                        model.setShowTitle(!model.showTitle);

                    }
                });
                // The row's label is valueAt(0), the same value used for the adapter's strings.
                title.setText(model.valueAt(0));

                // Whatever onBindView returns becomes the row, including any view that replaces
                // itemView.
                return listener.onBindView(builder, itemView);
            }
        };

        // A row tap looks up the ItemConfig by position and passes it to onItemClick. It is
        // separate from the checkbox toggle handled on the row layout.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ItemConfig model = items.get(which);
                listener.onItemClick(dialog, model);
            }
        });

        final AlertDialog dialog = builder.create();

        // Shown before binding, so getButton inside bindCheckListButtons finds created buttons.
        dialog.show();

        return bindCheckListButtons(dialog, listener, positiveButton,
                negativeButton);
    }

    public static AlertDialog showIconListDialog(Activity activity, int theme,
                                                 int title, int itemLayout, int iconLayout,
                                                 List<ItemConfig> items, ItemViewListener listener) {
        return showIconListDialog(activity, theme,
                stringOrEmpty(activity, title), itemLayout, iconLayout, items,
                listener);
    }

    public static AlertDialog showIconListDialog(final Activity activity, int theme,
                                                 String title, final int itemLayout, final int iconLayout,
                                                 final List<ItemConfig> items, final ItemViewListener listener) {

        // No buttons (all ids 0) and cancelable, so the dialog closes through a back press, an
        // outside touch or a row tap.
        final AlertDialog.Builder builder = DialogHelper.buildDialogBuilder(
                activity, theme, title, "", 0, 0, 0, true);

        ArrayAdapter<ItemConfig> adapter = new ArrayAdapter<ItemConfig>(activity,
                itemLayout, items) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {

                // Each row is inflated fresh from iconLayout and gets the item's icon drawable and
                // its valueAt(0) as the title.
                ItemConfig model = items.get(position);

                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View itemView = inflater.inflate(iconLayout, parent, false);

                ImageView iconView = (ImageView) itemView
                        .findViewById(AppResources.ResourceIds.icon);
                TextView title = (TextView) itemView
                        .findViewById(AppResources.ResourceIds.title);

                iconView.setImageDrawable(model.icon);
                title.setText(model.valueAt(0));

                return listener.onBindView(builder, itemView);
            }
        };

        // A tap hands the ItemConfig at that position to the listener.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ItemConfig model = items.get(which);
                listener.onItemClick(dialog, model);
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.show();

        return dialog;
    }

    /**
     * message is the ArrayAdapter's row layout resource. Cancelable with no buttons. With no items
     * no list is attached, and only the title is shown.
     */
    public static AlertDialog showChoiceDialog(Activity activity, int theme,
                                               String title, int message, String[] items, int checked,
                                               final ItemClickListener listener) {
        AlertDialog.Builder alertDialog = DialogHelper.buildDialogBuilder(
                activity, theme, title, "", 0, 0, 0, true);

        int itemCount = NumberUtils.length(items);
        if (itemCount > 0) {
            alertDialog.setSingleChoiceItems(new ArrayAdapter<String>(activity,
                            message, items), checked,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses before recording the index and calling the listener, so
                            // the listener runs with this dialog already closed.
                            dialog.dismiss();
                            selectedIndex = which;
                            listener.onItemClick(dialog, which);
                        }
                    });
        }

        final AlertDialog dialog = alertDialog.create();

        dialog.show();

        return dialog;
    }

    public static AlertDialog showChoiceDialog(Activity activity, int theme,
                                               String title, int message, String[] items, int checked,
                                               final ChoiceListener listener, int positiveButton,
                                               int negativeButton) {
        AlertDialog.Builder alertDialog = DialogHelper.buildDialogBuilder(
                activity, theme, title, "", positiveButton, negativeButton, 0,
                true);

        // Seeded before the list is attached, so pressing a button before any tap reports the
        // initial row. Example: with checked 2, OK gives onPositive(dialog, 2), and after a tap on
        // row 0 it gives 0.
        selectedIndex = checked;
        int itemCount = NumberUtils.length(items);
        if (itemCount > 0) {
            alertDialog.setSingleChoiceItems(new ArrayAdapter<String>(activity,
                            message, items), checked,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Taps move the radio mark and update the shared index but leave the
                            // dialog open until a button callback closes it.
                            selectedIndex = which;
                            listener.onItemClick(dialog, which);
                        }
                    });
        }

        final AlertDialog dialog = alertDialog.create();

        dialog.show();

        return bindChoiceButtons(dialog, listener, selectedIndex,
                positiveButton, negativeButton);
    }

    /**
     * Plain list with no radio marks and no buttons. A tap closes the dialog and reports the row.
     */
    public static AlertDialog showChoiceDialog(Activity activity, int theme,
                                               String title, int message, String[] items,
                                               final ItemClickListener listener) {
        AlertDialog.Builder alertDialog = DialogHelper.buildDialogBuilder(
                activity, theme, title, "", 0, 0, 0, true);

        int itemCount = NumberUtils.length(items);
        if (itemCount > 0) {
            alertDialog.setAdapter(
                    new ArrayAdapter<String>(activity, message, items),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            listener.onItemClick(dialog, which);
                        }
                    });
        }

        final AlertDialog dialog = alertDialog.create();

        dialog.show();

        return dialog;
    }

    /**
     * Each handler passes the static selectedItems as it stands at the press, not a copy taken
     * when binding.
     */
    private static AlertDialog bindCheckListButtons(final AlertDialog dialog,
                                                    final MultiChoiceListener listener, int positiveButton,
                                                    int negativeButton) {
        if (positiveButton > 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onPositive(dialog, selectedItems);
                        }
                    });
        }
        if (negativeButton > 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onNegative(dialog, selectedItems);
                        }
                    });
        }

        return dialog;
    }

    /**
     * Both handlers read the static selectedIndex when pressed, so they report the latest tap from
     * any choice dialog.
     */
    public static AlertDialog bindChoiceButtons(final AlertDialog dialog,
                                                final ChoiceListener listener, final int checked,
                                                int positiveButton, int negativeButton) {
        if (positiveButton > 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onPositive(dialog, selectedIndex);
                        }
                    });
        }
        if (negativeButton > 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onNegative(dialog, selectedIndex);
                        }
                    });
        }

        return dialog;
    }

    /**
     * Each positive id attaches a handler that calls only the listener. Closing is left to the
     * listener.
     */
    public static AlertDialog bindTwoButtons(final AlertDialog dialog,
                                             final TwoButtonListener listener, int positiveButton,
                                             int negativeButton) {
        if (positiveButton > 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onPositive(dialog);
                        }
                    });
        }
        if (negativeButton > 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onNegative(dialog);
                        }
                    });
        }

        return dialog;
    }

    /**
     * Same pattern for all three buttons. Each handler is attached only when its text id is
     * positive.
     */
    public static AlertDialog bindThreeButtons(final AlertDialog dialog,
                                               final ThreeButtonListener listener, int positiveButton,
                                               int negativeButton, int neutralButton) {
        if (positiveButton > 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onPositive(dialog);
                        }
                    });
        }
        if (negativeButton > 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onNegative(dialog);
                        }
                    });
        }
        if (neutralButton > 0) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onNeutral(dialog);
                        }
                    });
        }

        return dialog;
    }

    /**
     * Attaches the positive handler only when the id is positive. The dialog closes only if the
     * listener dismisses it.
     */
    public static AlertDialog bindOneButton(final AlertDialog dialog,
                                            final OneButtonListener listener, int positiveButton) {
        if (positiveButton > 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            listener.onPositive(dialog);
                        }
                    });
        }

        return dialog;
    }

    /**
     * view is the one onBindView returned, and it is passed unchanged to both callbacks so they
     * read the inputs the user saw.
     */
    public static AlertDialog bindViewButtons(final AlertDialog dialog,
                                              final ViewDialogListener listener, int positiveButton,
                                              int negativeButton, final View view) {

        if (positiveButton > 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onPositive(dialog, view);
                        }
                    });
        }
        if (negativeButton > 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            listener.onNegative(dialog, view);
                        }
                    });
        }
        return dialog;
    }
}
