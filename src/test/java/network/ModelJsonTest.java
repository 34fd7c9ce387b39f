/*
 * Checks how Transaction, Card and ReferenceTemplate parse server JSON: nested line items and
 * account options come back as arrays, a null company limit is accepted, and a card reads
 * CardProductHasPin as true even though the JSON leaves it out.
 */
package network;

import static org.junit.Assert.assertEquals;

import fi.obroren.model.Card;
import fi.obroren.model.LineItem;
import fi.obroren.model.ReferenceTemplate;
import fi.obroren.model.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The models' JSON parsing rules. */
@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    @Test
    public void transactionsCarryTheirLineItemsAndAccountOptions() {
        Transaction t = Transaction.fromJson("{\"Id\":\"t-1\",\"IsBilled\":true,\"TransactionDateTime\":\"2026-10-20T12:00:00+0300\","
                + "\"LineItems\":[{\"ProductName\":\"Diesel\",\"AmountInCents\":3800,\"AccountOptions\":"
                + "[{\"IsDefaultAccount\":true,\"ExternalAccountName\":\"Polttoaineet\",\"ExternalAccountNumber\":\"4100\"}]}]}");
        LineItem item = t.LineItems[0];
        assertEquals(3800, item.AmountInCents);
        assertEquals("4100", item.AccountOptions[0].ExternalAccountNumber);
        // CardProductHasPin is absent from this JSON yet must read true, so the parser has to
        // supply that default.
        Card[] cards = Card.fromJson("[{\"Id\":\"c-1\",\"IsTemporarilyClosed\":true,\"CompanyAvailableLimit\":null}]");
        assertEquals(true, cards[0].IsTemporarilyClosed);
        assertEquals(true, cards[0].CardProductHasPin);
        assertEquals("Koulutus", ReferenceTemplate.fromJson("[{\"ReferenceTemplate\":\"Koulutus\",\"CreateDateTime\":\"2026-11-02T09:00:00+0200\"}]")[0].ReferenceTemplate);
    }
}
