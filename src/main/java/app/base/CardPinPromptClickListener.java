/*
 * Opens the PIN prompt in existing-PIN mode for one card, passing its Id as CARD_ID, and starts it
 * from the CardDetailsIssuing activity under request code 17 so the result returns there.
 */
package app.base;

import android.content.Intent;
import android.view.View;

import fi.obroren.issuing.CardDetailsIssuing;
import fi.obroren.issuing.PromptPin;
import fi.obroren.model.Card;

public final class CardPinPromptClickListener implements View.OnClickListener
{
	public final CardDetailsIssuing activity;
	public final Card card;

	public CardPinPromptClickListener(CardDetailsIssuing activity_, Card card_)
	{
		super();
		this.activity = activity_;
		this.card = card_;
	}

	@Override
	public final void onClick(View v)
	{
		// ask for the existing PIN of this card
		String cardId = card.Id;
		// Id is read at click time, not when the listener is built.
		Intent intent = new Intent(activity, PromptPin.class);
		intent.putExtra("pin_prompt_existing", true);
		intent.putExtra("CARD_ID", cardId);
		activity.startActivityForResult(intent, 17);
	}
}
