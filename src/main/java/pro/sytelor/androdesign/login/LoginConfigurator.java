/*
 * Takes a storage LoginManager and returns one set up for an account.
 */
package pro.sytelor.androdesign.login;

import pro.sytelor.storage.LoginManager;

/**
 * Sets up the storage manager of a chosen account.
 */
public interface LoginConfigurator {
    LoginManager configure(LoginManager manager);
}
