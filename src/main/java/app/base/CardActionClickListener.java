/*
 * Routes a click to one of three screens chosen by kind, with target cast to the type that kind
 * needs. Kind 0 opens the purchases list for the card shown in a CardDetailsIssuing, and kind 1
 * asks that activity for the card's existing PIN. Any other kind opens a help web page from a
 * CompanyAvailableLimitView. The two activity results return to CardDetailsIssuing under request
 * codes 3 and 14.
 */
package app.base;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.CardDetailsIssuing;
import fi.obroren.issuing.IssuingWebPage;
import fi.obroren.issuing.PromptPin;
import fi.obroren.issuing.PurchasesIssuing;
import fi.obroren.issuing.widget.CompanyAvailableLimitView;
import fi.sbusiness.mobiili.release.R;

public final class CardActionClickListener implements View.OnClickListener
{
	/**
	 * Picks the branch in onClick and fixes what target must be: CardDetailsIssuing for 0 and 1,
	 * CompanyAvailableLimitView otherwise, or the click fails with ClassCastException.
	 */
	public final int kind;
	public final KeyEvent.Callback target;

	public CardActionClickListener(KeyEvent.Callback target, int kind)
	{
		super();
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v)
	{
		switch (kind)
		{
		case 0:
			CardDetailsIssuing activity = (CardDetailsIssuing) target;
			Intent intent = new Intent(activity, PurchasesIssuing.class);
			intent.putExtra("card_number", activity.card.CardNumber);
			activity.startActivityForResult(intent, 3);
			break;
		case 1:
			CardDetailsIssuing activity2 = (CardDetailsIssuing) target;
			Intent intent2 = new Intent(activity2, PromptPin.class);
			intent2.putExtra("pin_prompt_existing", true);
			activity2.startActivityForResult(intent2, 14);
			break;
		default:
			CompanyAvailableLimitView availableLimitView = (CompanyAvailableLimitView) target;
			// The view's context must be an IssuingBaseActivity whose application is an
			// IssuingApplication.
			IssuingApplication app = (IssuingApplication) ((IssuingBaseActivity) availableLimitView
					.getContext()).getApplication();
			
			// Any environment whose ordinal is not 0 counts as QA and gets the QA help page URL;
			// ordinal 0 gets the other one.
			final boolean qa = androidx.fragment.app.EnumCodes.ordinal(app.getEnvironment()) != 0;
			String url = app.getString(qa ? R.string.aa_company_available_qa_help_page_url
					: R.string.aa_company_available_help_page_url);
			Intent intent3 = new Intent(availableLimitView.getContext(), IssuingWebPage.class);
			intent3.putExtra("WEB_HEADER_NAME", availableLimitView.getResources().getString(
					R.string.aa_help_page_title));
			intent3.putExtra("WEB_URL", url);
			availableLimitView.getContext().startActivity(intent3);
			break;
		}
	}
}
