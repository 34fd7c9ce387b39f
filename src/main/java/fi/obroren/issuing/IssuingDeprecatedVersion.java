/*
 * Blocking screen for an app version that is no longer supported: it marks the application
 * deprecated, shows the update layout with a store button, and ignores the back button, so the
 * only way forward is the store button.
 */
package fi.obroren.issuing;

import android.os.Bundle;
import android.widget.Button;

import app.base.ActionClickListener;
import app.base.IssuingBaseActivity;

import fi.sbusiness.mobiili.release.R;

public class IssuingDeprecatedVersion extends IssuingBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        restored = true;
        super.onCreate(savedInstanceState);
        application.deprecated = true;
        setContentView(R.layout.update_deprecated_app_version);
        getWindow().setBackgroundDrawableResource(R.drawable.grey_gradient);
        Button button = (Button) findViewById(R.id.store_button);
        button.setOnClickListener(new ActionClickListener(this, 4));
    }

    @Override
    public final void onBackPressed() {
        // Don't allow going back
    }
}
