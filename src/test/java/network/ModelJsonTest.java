package network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import androidx.activity.result.EnumNames;
import androidx.fragment.app.w0;

import com.google.gson.JsonSyntaxException;

import fi.obroren.model.Authorization;
import fi.obroren.model.Card;
import fi.obroren.model.LineItem;
import fi.obroren.model.ReferenceTemplate;
import fi.obroren.model.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The models' JSON parsing rules and the enum helpers that the request handlers switch on. */
@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    @Test
    public void datesNeedAnOffsetInEitherForm() {
        Authorization a = Authorization.fromJson("{\"AuthorizationTime\":\"2026-11-28T08:00:00+0200\",\"Amount\":12.5}");
        Authorization b = Authorization.fromJson("{\"AuthorizationTime\":\"2026-11-28T06:00:00Z\"}");
        assertEquals(a.AuthorizationTime, b.AuthorizationTime);
        assertEquals(12.5, a.Amount, 0);
        assertThrows(JsonSyntaxException.class, () -> Authorization.fromJson("{\"AuthorizationTime\":\"2026-11-28T08:00:00\"}"));
        assertNull(Authorization.fromJson(""));
        assertThrows(JsonSyntaxException.class, () -> Card.fromJson("{\"Id\":\"c-1\"}"));
    }

    @Test
    public void transactionsCarryTheirLineItemsAndAccountOptions() {
        Transaction t = Transaction.fromJson("{\"Id\":\"t-1\",\"IsBilled\":true,\"TransactionDateTime\":\"2026-10-20T12:00:00+0300\","
                + "\"LineItems\":[{\"ProductName\":\"Diesel\",\"AmountInCents\":3800,\"AccountOptions\":"
                + "[{\"IsDefaultAccount\":true,\"ExternalAccountName\":\"Polttoaineet\",\"ExternalAccountNumber\":\"4100\"}]}]}");
        LineItem item = t.LineItems[0];
        assertEquals(3800, item.AmountInCents);
        assertEquals("4100", item.AccountOptions[0].ExternalAccountNumber);
        Card[] cards = Card.fromJson("[{\"Id\":\"c-1\",\"IsTemporarilyClosed\":true,\"CompanyAvailableLimit\":null}]");
        assertEquals(true, cards[0].IsTemporarilyClosed);
        assertEquals(true, cards[0].CardProductHasPin);
        assertEquals("Koulutus", ReferenceTemplate.fromJson("[{\"ReferenceTemplate\":\"Koulutus\",\"CreateDateTime\":\"2026-11-02T09:00:00+0200\"}]")[0].ReferenceTemplate);
    }

    @Test
    public void enumValuesAreOrdinalsPlusOne() {
        assertEquals(0, w0.d(1));
        assertEquals(42, w0.d(43));
        assertThrows(NullPointerException.class, () -> w0.d(0));
        assertArrayEquals(new int[]{1, 2, 3}, w0.g(3));
        assertEquals("Authentication", EnumNames.actionName(2));
        assertEquals("GetCardImage", EnumNames.actionName(43));
        assertThrows(NullPointerException.class, () -> EnumNames.actionName(44));
        assertEquals("CONFLICT", EnumNames.statusName(4));
        assertEquals("card/mobile/null/cvv2", EnumNames.concat3("card/mobile/", null, "/cvv2"));
    }
}
