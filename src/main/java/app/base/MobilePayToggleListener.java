/*
 * Reacts to a switch change in one of two modes. Mode 0 reveals the save button and queues a
 * deferred action on it. Other modes set a status label to the activated or deactivated string
 * according to the new checked state.
 */
package app.base;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import fi.obroren.issuing.IssuingSettingsPage;
import fi.sbusiness.mobiili.release.R;

public final class MobilePayToggleListener implements CompoundButton.OnCheckedChangeListener
{
  public final int mode;
  public final IssuingBaseActivity owner;
  public final TextView textView;

  public MobilePayToggleListener(IssuingBaseActivity owner, TextView textView, int mode)
  {
    this.mode = mode;
    this.owner = owner;
    this.textView = textView;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean checked)
  {
    switch (mode)
    {
      case 0:
      {
        // In mode 0 the stored TextView is the save button.
        Button saveButton = (Button) textView;
        saveButton.setVisibility(View.VISIBLE);

        // post runs the runnable later on the UI thread, after the visibility change has been
        // handled.
        saveButton.post(new DeferredActionRunnable(3, this));

        break;
      }

      default:
      {
        final IssuingSettingsPage settingsPage = (IssuingSettingsPage) owner;
        textView.setText(settingsPage.getString(checked ? R.string.aa_mobile_pay_activated : R.string.aa_mobile_pay_deactivated));
        break;
      }
    }
  }
}
