/*
 * On app start it creates AppRepository, routes errors that nothing caught to the error screen
 * before the previous default handler, and requests a token unless ErrorMessages.debug is set.
 */
package pro.evlemex.core;

import android.content.Intent;

import pro.evlemex.activity.ErrorActivity;
import pro.sytelor.andromeda.ErrorMessages;

public class MyApplication extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppRepository core = new AppRepository(getApplicationContext());
        // An error that nothing caught opens the error screen with its message, then ends the
        // app as it would have ended.
        final Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an activity.
                startActivity(new Intent(MyApplication.this, ErrorActivity.class).putExtra("message", String.valueOf(error))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // Without a previous handler the error screen is the only result.
                if (crash != null) {
                    crash.uncaughtException(thread, error);
                }
            }
        });
        if (!ErrorMessages.debug) {
            core.designHelper.requestToken();
        }
    }
}
