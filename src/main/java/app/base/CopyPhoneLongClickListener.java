package app.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import fi.obroren.issuing.IssuingMapActivity;
import fi.sbusiness.mobiili.release.R;

/**
 * Long-press handler on a service point that copies contact.phoneNumber to the clipboard as plain text
 * and confirms with a toast.
 */
public final class CopyPhoneLongClickListener implements View.OnLongClickListener
{
	public final IssuingMapActivity activity;
	public final ServicePoint contact;

	public CopyPhoneLongClickListener(IssuingMapActivity activity, ServicePoint contact)
	{
		this.activity = activity;
		this.contact = contact;
	}

	@Override
	public final boolean onLongClick(View view)
	{
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Copied text", contact.phoneNumber);
		cm.setPrimaryClip(clip);
		activity.showToast(activity.getResources().getString(R.string.aa_map_copied_phone_number));
		// Returning true consumes the long click, so no ordinary click follows it.
		return true;
	}
}
