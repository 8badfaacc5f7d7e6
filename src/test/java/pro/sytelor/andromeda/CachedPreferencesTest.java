/*
 * Tests CachedPreferences over the "settings" store, with a default of 3 for backups_num. It
 * checks that plain and encrypted values survive into a fresh instance, that write stays pending
 * until commit, and that reading a plain value as encrypted throws Crypto.DecryptException. Each
 * prefs() call makes a new instance, so read-backs go through the stored values, not one object's
 * state.
 */
package pro.sytelor.andromeda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CachedPreferencesTest {

    private CachedPreferences prefs() {
        return new CachedPreferences(RuntimeEnvironment.getApplication(), "settings",
                Collections.<String, Object>singletonMap("backups_num", 3));
    }

    @Test
    public void savedValuesAndDefaultsAreReadBack() throws Exception {
        CachedPreferences prefs = prefs();
        // Nothing is saved yet, so the constructor's default of 3 comes back; the map passed per
        // call supplies only_wifi's default of true.
        assertEquals(3, prefs.readInt("backups_num"));
        assertTrue(prefs.readBoolean("only_wifi", Collections.singletonMap("only_wifi", true)));

        prefs.put("only_wifi", false);
        // The stored form is encrypted, so a plain readString differs from "secret" while
        // readDecrypted gives it back.
        prefs.saveValue("backups_password", "secret", true);

        CachedPreferences again = prefs();
        assertFalse(again.readBoolean("only_wifi", Collections.singletonMap("only_wifi", true)));
        assertNotEquals("secret", again.readString("backups_password", ""));
        assertEquals("secret", again.readDecrypted("backups_password", "", true));
        // A key never saved returns the given default, null, rather than failing to decrypt.
        assertEquals(null, again.readDecrypted("never_saved", null, true));
    }

    @Test
    public void writeWaitsForCommit() {
        CachedPreferences prefs = prefs();
        prefs.write("theme", "Dark");
        // Before commit, the written value is not visible and the default comes back.
        assertEquals("Light", prefs.readString("theme", "Light"));
        prefs.commit();
        assertEquals("Dark", prefs.readString("theme", "Light"));
    }

    @Test(expected = Crypto.DecryptException.class)
    public void aPlainValueDoesNotDecrypt() throws Exception {
        CachedPreferences prefs = prefs();
        // save stores the text as it is, and readDecrypted then rejects it.
        prefs.save("backups_password", "plain text");
        prefs.readDecrypted("backups_password", "", true);
    }
}
