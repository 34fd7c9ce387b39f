/*
 * Handles a click on a reservation choice, either opening value as a link or passing it to the
 * screen's call dialog.
 */
package app.base;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import fi.obroren.issuing.ReservationSelect;

public final class LinkOrActionClickListener implements View.OnClickListener
{
	public final int kind;
	public final ReservationSelect reservationSelect;
	public final String value;

	public LinkOrActionClickListener(ReservationSelect reservationSelect_, String value_, int kind)
	{
		super();
		this.kind = kind;
		reservationSelect = reservationSelect_;
		value = value_;
	}

	@Override
	public final void onClick(View view_)
	{
		switch (kind)
		{
		// Kind 0 opens value as a URI with ACTION_VIEW; every other kind passes it to showCallDialog.
		case 0:
			// value must parse to a URI that some installed app can view, or startActivity throws
			// ActivityNotFoundException.
			reservationSelect.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value)));
			break;
		case 1:
			reservationSelect.showCallDialog(value);
			break;
		default:
			reservationSelect.showCallDialog(value);
			break;
		}
	}
}
