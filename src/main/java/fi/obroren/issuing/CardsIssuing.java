/*
 * Lists the application's cached cards in a table and keeps that table in step with the cache.
 * onCreate asks for a load only when the cache is null or empty, then draws whatever is cached;
 * onResume redraws, and a successful response with request code ordinal 10 redraws after the base
 * class has handled it. refreshCards reuses existing table rows, fills one row per card and trims
 * the surplus, so repeated calls never stack duplicate rows.
 */
package fi.obroren.issuing;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.EnumCodes;

import app.base.ActionClickListener;
import app.base.IssuingBaseActivity;
import app.http.ApiResult;
import app.http.ResponseCallback;

import fi.obroren.IssuingApplication;
import fi.obroren.model.Card;
import fi.sbusiness.mobiili.release.R;

public class CardsIssuing extends IssuingBaseActivity implements ResponseCallback
{
	public TableLayout cardTable;

	/**
	 * One listener instance is shared by every row; rows tell themselves apart by the card number
	 * set as their tag.
	 */
	public final ActionClickListener cardClickListener = new ActionClickListener(this, 3);

	@Override
	public final void handleResponse(ApiResult result)
	{
		// Any nonzero status ordinal is left entirely to the base class, with no redraw.
		int iCode = EnumCodes.ordinal(result.status);

		if (iCode != 0)
		{
			super.handleResponse(result);
			return;
		}

		int iRequestCode = EnumCodes.ordinal(result.requestCode);
		switch (iRequestCode)
		{
			case 10:

				super.handleResponse(result);
				refreshCards();

				break;

			default:
				super.handleResponse(result);
				break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.issuing_cards);
		getIntent();
		showSpinner();
		application = (IssuingApplication)getApplication();
		setupHeader(getResources().getString(R.string.aa_home_cards));
		lockDrawerHideIcon();

		// The table is drawn right after the load request is started, so on a first visit it shows
		// the old cache or nothing until refreshCards runs again.
		Card[] cards = application.getCards();
		if (cards == null || cards.length == 0)
		{
			loadCards("");
		}

		refreshCards();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		refreshCards();
	}

	public final void refreshCards()
	{
		Resources resources = getResources();
		String euro = resources.getString(R.string.aa_euro);
		String creditAvailable = resources.getString(R.string.aa_credit_available);

		Card[] cards = application.getCards();
		// With no card list the table is left untouched; an empty list clears it below.
		if (cards == null)
		{
			return;
		}

		cardTable = (TableLayout)findViewById(R.id.issuing_cards_table);
		TableRow cardRow;
		View view;
		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Card card;
		for (int n = 0; n < cards.length; n++)
		{
			card = cards[n];

			// Row n is reused if it exists; otherwise a new row is inflated and appended. Rows
			// beyond cards.length are removed after the loop.
			view = cardTable.getChildAt(n);
			if (view == null)
			{
				cardRow = (TableRow)vi.inflate(R.layout.issuing_card_row, null);
				cardTable.addView(cardRow);
			}
			else
			{
				cardRow = (TableRow)view;
			}

			cardRow.setTag(card.CardNumber);
			cardRow.setOnClickListener(cardClickListener);

			ImageView cardIcon = (ImageView)cardRow.findViewById(R.id.card_icon);
			TextView name = (TextView)cardRow.findViewById(R.id.card_name);
			TextView company = (TextView)cardRow.findViewById(R.id.card_company_name);
			TextView credit = (TextView)cardRow.findViewById(R.id.card_credit_disposable);

			// A card with no icon clears whatever bitmap a reused row already had.
			if (card.cardIcon != null)
			{
				cardIcon.setImageBitmap(card.cardIcon);
			}
			else
			{
				cardIcon.setImageDrawable(null);
			}
			name.setText(card.NameOnCard);
			company.setText(card.CompanyName);

			String creditString;
			if (!card.IsTemporarilyClosed)
			{
				// Both amounts use the default locale's grouping and two decimals; in an English
				// locale 1234.5 and 5000 give "1,234.50/5,000.00" between the label and the euro
				// text.
				creditString = creditAvailable + " " + String.format("%,.2f", card.disposableFunds) + "/" + String.format("%,.2f", card.CardTotalCreditLimit) + " "
						+ euro;
			}
			else
			{
				creditString = getResources().getString(R.string.aa_card_closed);
			}
			credit.setText(creditString);
		}
		// With 5 rows and 3 cards this removes 2 rows from index 3; with no cards it empties the
		// table, and with more cards than old rows the count is 0.
		cardTable.removeViews(cards.length, cardTable.getChildCount() - cards.length);
	}
}
