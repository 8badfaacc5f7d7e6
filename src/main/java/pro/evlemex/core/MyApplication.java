package pro.evlemex.core;

import pro.sytelor.andromeda.ErrorMessages;

public class MyApplication extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppRepository appContext = new AppRepository(getApplicationContext());
        // The token is requested at startup only outside debug mode.
        if (!ErrorMessages.debug) {
            appContext.designHelper.getToken();
        }
    }
}
