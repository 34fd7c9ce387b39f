/*
 * Copies the chosen spinner item into the search field and runs a map search, unless the activity
 * set ignoreNextSelection. In that case one search is skipped and the flag is cleared.
 */
package app.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import fi.obroren.issuing.IssuingMapActivity;
import fi.sbusiness.mobiili.release.R;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener
{
	public final IssuingMapActivity activity;
	public final EditText input;

	public SpinnerSelectionListener(IssuingMapActivity activity_, EditText input_)
	{
		super();
		activity = activity_;
		input = input_;
	}

	@Override
	public final void onItemSelected(AdapterView parent_, View view_, int position_, long id_)
	{
		String item = parent_.getItemAtPosition(position_).toString();
		input.setText(item);
		// Each time the flag is set, exactly one selection event skips the search; the next one
		// searches again.
		if (!activity.ignoreNextSelection)
			activity.performSearch();
		else
			activity.ignoreNextSelection = false;
		// The keyboard is hidden in both cases.
		activity.hideSoftKeyboard(activity.findViewById(R.id.map));
	}

	@Override
	public final void onNothingSelected(AdapterView parent_)
	{
	}
}
