/*
 * Checks that a fresh app with no stored user, opened at HomeIssuing, is sent straight on to
 * IssuingRegistration.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import fi.obroren.issuing.HomeIssuing;
import fi.obroren.issuing.IssuingRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void newUserIsSentFromHomeToRegistration() {
        HomeIssuing home = Robolectric.buildActivity(HomeIssuing.class).setup().get();

        // Nothing is set up here, so the first activity started is the registration screen.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(IssuingRegistration.class.getName(), started.getComponent().getClassName());
    }
}
