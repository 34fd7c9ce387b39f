package purchases;

import static org.junit.Assert.assertArrayEquals;

import comparators.PurchaseDateComparator;

import fi.obroren.model.Authorization;
import fi.obroren.model.Purchase;
import fi.obroren.model.Transaction;

import java.util.Arrays;

import org.junit.Test;

public class PurchaseDateComparatorTest {

    @Test
    public void authorizationsAndTransactionsSortNewestFirst() {
        Purchase older = Authorization.fromJson("{\"AuthorizationId\":\"a1\",\"AuthorizationTime\":\"2026-11-01T08:00:00+0200\"}");
        Purchase newest = Transaction.fromJson("{\"Id\":\"t1\",\"TransactionDateTime\":\"2026-11-02T08:00:00+0200\"}");
        Purchase oldest = Transaction.fromJson("{\"Id\":\"t2\",\"TransactionDateTime\":\"2026-10-30T23:59:00+0200\"}");
        Purchase[] purchases = {older, oldest, newest};
        Arrays.sort(purchases, new PurchaseDateComparator(1));
        assertArrayEquals(new Purchase[] {newest, older, oldest}, purchases);
    }
}
