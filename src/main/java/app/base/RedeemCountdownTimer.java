/*
 * Counts down a benefit's redemption time in one-second ticks, writing the remaining minutes and
 * seconds to the label, and finishes the benefit screen with result true when time runs out.
 */
package app.base;

import android.os.CountDownTimer;
import android.widget.TextView;

import fi.obroren.issuing.BenefitUse;
import fi.sbusiness.mobiili.release.R;

public final class RedeemCountdownTimer extends CountDownTimer {

    public final BenefitUse use;
    public final TextView label;

    public RedeemCountdownTimer(BenefitUse use, long millisInFuture, TextView label) {
        super(millisInFuture, 1000L);
        this.use = use;
        this.label = label;
    }

    @Override
    public final void onFinish() {
        use.finishWithResult(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // For example, 125400 ms gives 125 s, 2 minutes and 5 seconds, shown as 2.05 after the
        // aa_time_remaining text.
        long seconds = (millisUntilFinished / 1000);
        long minutes = (seconds / 60);
        long remainderSeconds = (seconds % 60);
        String str = use.getString(R.string.aa_time_remaining)
                + " " + minutes
                + "." + String.format("%02d", remainderSeconds);
        label.setText(str);
    }
}
