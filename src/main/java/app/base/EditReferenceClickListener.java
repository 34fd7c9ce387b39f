/*
 * Handles clicks on the reference editing screen, chosen by kind. Kind 0 hides the keyboard and
 * reveals the previous references list, kind 1 saves the typed reference, and any other kind hides
 * the keyboard and cancels the screen.
 */
package app.base;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import app.tasks.DispatchRunnable;
import fi.obroren.issuing.EditReference;
import fi.sbusiness.mobiili.release.R;

public final class EditReferenceClickListener implements View.OnClickListener
{
	public final int kind;
	public final EditReference reference;

	public EditReferenceClickListener(EditReference reference_, int kind)
	{
		super();
		this.kind = kind;
		reference = reference_;
	}

	@Override
	public final void onClick(View v)
	{
		switch (kind)
		{
		case 0:
			reference.hideSoftKeyboard(null);

			ScrollView previousReferencesView = (ScrollView) reference
					.findViewById(R.id.previous_references_view);
			previousReferencesView.setVisibility(View.VISIBLE);
			// The flag on the activity records that the list is now open.
			reference.previousReferencesVisible = true;

			// Posted so the kind 15 action runs after the view has been made visible.
			previousReferencesView.post(new DispatchRunnable(reference, previousReferencesView, 15, false));
			break;
		case 1:
			EditText refTextBox = (EditText) reference.findViewById(R.id.reference_text);
			reference.cardUserReferenceEdited = refTextBox.getText().toString();
			// The typed text is stored in cardUserReferenceEdited before saveReference runs.
			reference.saveReference("");
			break;
		default:
			reference.hideSoftKeyboard(null);
			reference.setResult(Activity.RESULT_CANCELED);
			reference.finish();
			break;
		}
	}
}
