/*
 * Shows a card's company available limit with a help button. bindCard does all the work: it stores
 * the card, inflates the layout into this view, wires the help button, makes the view visible and
 * writes the amount. Nothing is shown until it is called.
 */
package fi.obroren.issuing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.obroren.model.Card;
import fi.sbusiness.mobiili.release.R;

import app.base.CardActionClickListener;

public class CompanyAvailableLimitView extends LinearLayout {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Holds the card from the most recent bindCard call.
     */
    public Card card;
    public TextView limitText;

    public CompanyAvailableLimitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call replaces the view's content with a fresh copy of the layout.
     */
    public final void bindCard(Card card) {
        this.card = card;
        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        removeAllViews();
        inflater.inflate(R.layout.card_company_available_limit, this);
        this.limitText = findViewById(R.id.available_limit_text);

        final View helpButton = findViewById(R.id.available_limit_help_button);
        helpButton.setOnClickListener(new CardActionClickListener(this, 2));

        this.setVisibility(VISIBLE);
        // For example, a limit of 1500 gives "1500 " followed by the aa_euro string.
        limitText.setText(this.card.CompanyAvailableLimit + " " + this.getResources().getString(R.string.aa_euro));
    }
}
