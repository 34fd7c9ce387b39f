package app.base;

/**
 * Marks the holder of the benefits screen that BenefitScrollView keeps as its coupon listener
 * (TargetListener, whose target is the BenefitSelect).
 */
public interface UseCouponListener {
}
