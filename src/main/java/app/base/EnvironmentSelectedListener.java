/*
 * Saves the environment chosen in a registration spinner to preferences under
 * "production_or_demo", using the selected item's toString text.
 */
package app.base;

import android.view.View;
import android.widget.AdapterView;

import app.util.PreferenceStore;
import fi.obroren.IssuingApplication;
import fi.obroren.issuing.IssuingRegistration;

public final class EnvironmentSelectedListener implements AdapterView.OnItemSelectedListener {

    public final IssuingRegistration registration;

    public EnvironmentSelectedListener(IssuingRegistration registration) {

        this.registration = registration;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        IssuingApplication app = registration.app;
        // The stored value is the display text, so renaming a spinner entry changes what is saved.
        String environment = parent.getItemAtPosition(position).toString();
        PreferenceStore.putString(app, "production_or_demo", environment);
    }

    /**
     * Clearing the selection leaves the last saved environment in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
