package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void sessionIsStoredUnderTheAccountAndLogoutForgetsOnlyThePassword() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PreferenceStore.isLoggedIn(context));

        PreferenceStore.putString(context, "user_account", "matti");
        assertFalse(PreferenceStore.isLoggedIn(context));
        PreferenceStore.saveAccountSession(context, "matti", "Salasana1");
        assertTrue(PreferenceStore.isLoggedIn(context));
        assertEquals("Salasana1", PreferenceStore.getPassword(context, "matti"));
        assertEquals("Salasana1", context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("matti", ""));

        PreferenceStore.logout(context);
        assertFalse(PreferenceStore.isLoggedIn(context));
        assertEquals("", PreferenceStore.getPassword(context, "matti"));
        assertEquals("matti", PreferenceStore.getString(context, "user_account"));
    }

    @Test
    public void onlyANewerServerVersionIsDeprecating() {
        assertFalse(PreferenceStore.isDeprecatedVersion("2.5.3"));
        assertFalse(PreferenceStore.isDeprecatedVersion("2.5.2"));
        assertFalse(PreferenceStore.isDeprecatedVersion("1.99.9"));
        assertTrue(PreferenceStore.isDeprecatedVersion("2.5.4"));
        assertTrue(PreferenceStore.isDeprecatedVersion("2.10"));
    }
}
