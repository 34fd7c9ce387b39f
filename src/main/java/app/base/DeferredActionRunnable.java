/*
 * Holds UI work posted to run later, its branch chosen by kind and its payload cast to match.
 * Kinds 0, 1 and 3 scroll a ScrollView to the bottom, reached directly or through a settings
 * listener's view. Kind 2 fades out an activity's cover view, and kind 4 shows the map's places.
 * Any other kind masks a PIN field.
 */
package app.base;

import android.view.View;
import android.widget.ScrollView;

import fi.obroren.issuing.IssuingMapActivity;
import fi.sbusiness.mobiili.release.R;

import java.util.ArrayList;

public final class DeferredActionRunnable implements Runnable
{
	public final int kind;
	public final Object payload;

	public DeferredActionRunnable(int kind, Object payload)
	{
		super();
		this.kind = kind;
		this.payload = payload;
	}

	@Override
	public final void run()
	{
		switch (kind)
		{
		case 0:
			ScrollView scroller3 = (ScrollView) payload;
			scroller3.fullScroll(View.FOCUS_DOWN);
			break;
		case 1:
			ScrollView scroller2 = (ScrollView) ((AllOffSwitchListener) payload).root.findViewById(R.id.settings_scroll);
			scroller2.fullScroll(View.FOCUS_DOWN);
			break;
		case 2:
			{
				final IssuingBaseActivity activity = (IssuingBaseActivity) payload;
				// If either the covered layout or the cover view is null, nothing animates.
				if (activity.coveredLayout == null)
					break;
				if (activity.coverView == null)
					break;
				// Short animation time multiplied by coverFadeMultiplier, for example 200 ms times 10
				// gives 2 s.
				final int duration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime)
						* activity.coverFadeMultiplier;
				// Created once and stored on the activity, so later fades reuse the same listener.
				if (activity.animatorListener == null)
				{
					activity.animatorListener = new anim.FadeAnimationListener(activity, 2);
				}
				activity.coverView.animate().alpha(0f).setDuration(duration)
					.setListener(activity.animatorListener);
				break;
			}
		case 3:
			ScrollView scroller = (ScrollView) ((MobilePayToggleListener) payload).owner.findViewById(R.id.settings_scroll);
			scroller.fullScroll(View.FOCUS_DOWN);
			break;
		case 4:
			// Read from the static list when run, not when posted.
			ArrayList places = IssuingMapActivity.placesList;
			IssuingMapActivity.showPlaces((IssuingMapActivity) payload, places);
			break;
		default:
			final PinTextWatcher holder = (PinTextWatcher) payload;
			// Any non-empty input, however long, is replaced by one filled circle character.
			if (!holder.pinInput.getText().toString().equals("")) 
				holder.pinInput.setText("\u25cf");
			break;
		}
	}
}
