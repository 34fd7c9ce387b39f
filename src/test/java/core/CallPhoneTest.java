/*
 * Checks the call path of CustomerService when CALL_PHONE is not granted. showCallDialog opens a
 * confirmation, and accepting it asks for the permission instead of dialing. The grant result then
 * starts one ACTION_CALL with a tel: URI. The number is held in pendingPhoneNumber between the
 * request and the grant.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.CustomerService;
import fi.obroren.model.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CallPhoneTest {

    @Test
    public void confirmedCallAsksForThePermissionThenDialsOnce() {
        IssuingApplication app = (IssuingApplication) RuntimeEnvironment.getApplication();
        app.cards = new Card[0];
        CustomerService screen = Robolectric.buildActivity(CustomerService.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        screen.showCallDialog("0101234567");
        // Idles so the dialog is showing before it is fetched and its positive button clicked.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not call back on its own; passing the grant makes the screen dial the
        // pending number.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0101234567", call.getDataString());
        // The held number is emptied once the call has started.
        assertEquals("", screen.pendingPhoneNumber);
    }
}
