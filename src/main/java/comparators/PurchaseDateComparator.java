/*
 * Compares purchases by purchase time with the arguments swapped.
 */
package comparators;

import fi.obroren.model.Purchase;

import java.util.Comparator;

/**
 * Orders purchases by purchase time, newest first.
 */
public final class PurchaseDateComparator implements Comparator<Purchase> {

    public final int kind;

    public PurchaseDateComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Purchase a, Purchase b) {
        // Swapping a and b reverses the natural order of the times, so a sorted list puts later
        // purchases first.
        return b.getPurchaseTime().compareTo(a.getPurchaseTime());
    }
}
