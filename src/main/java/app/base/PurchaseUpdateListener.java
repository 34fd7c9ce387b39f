package app.base;

/**
 * Marks the holder of the purchases screen that a card page asks to load its purchases
 * (TargetListener, whose target is the PurchasesIssuing).
 */
public interface PurchaseUpdateListener {
}
