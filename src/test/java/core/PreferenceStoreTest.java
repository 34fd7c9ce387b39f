/*
 * Checks isDeprecatedVersion against the app's own version 2.5.3, the one SettingsDrawerTest
 * shows: only a newer server version returns true.
 */
package core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void onlyANewerServerVersionIsDeprecating() {
        assertFalse(PreferenceStore.isDeprecatedVersion("2.5.3"));
        assertFalse(PreferenceStore.isDeprecatedVersion("2.5.2"));
        assertFalse(PreferenceStore.isDeprecatedVersion("1.99.9"));
        assertTrue(PreferenceStore.isDeprecatedVersion("2.5.4"));
        // Parts are compared as numbers, not as text: 2.10 is newer because 10 > 5, even though it
        // has fewer parts.
        assertTrue(PreferenceStore.isDeprecatedVersion("2.10"));
    }
}
