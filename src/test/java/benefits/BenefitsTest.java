/*
 * Robolectric tests for the coupon list screen BenefitSelect and the single-coupon screen
 * BenefitUse, run against the stub server seeded with the coupons cp-01 to cp-05. Each test starts
 * from a logged-in app and builds the activity. Desk.waitFor then runs the requests and image
 * downloads the screen started, and idles the main looper until rows or the coupon appear. The
 * helpers find rows by position in benefit_container and buttons by coupon Id in the screen's own
 * benefit list. Redeeming is traced end to end by feeding the BenefitUse result back into the
 * BenefitSelect that started it.
 */
package benefits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Steps.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.BenefitSelect;
import fi.obroren.issuing.BenefitUse;
import fi.sbusiness.mobiili.release.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;
import support.Steps;

@RunWith(RobolectricTestRunner.class)
public class BenefitsTest {
    private IssuingApplication app;

    @Before
    public void logIn() {
        // Runs before every test, so each one starts from a reseeded stub and a held token; the
        // app is kept for the waits below.
        app = Desk.logIn();
    }

    private BenefitSelect list() {
        // setup() only starts the loads; the rows appear after waitFor has run the queued
        // requests, so callers can count on at least one row.
        BenefitSelect select = Robolectric.buildActivity(BenefitSelect.class).setup().get();
        Desk.waitFor(app, () -> rows(select).getChildCount() > 0);
        return select;
    }

    private static LinearLayout rows(BenefitSelect select) {
        return (LinearLayout) select.findViewById(R.id.benefit_container);
    }

    private static List<String> titles(BenefitSelect select) {
        List<String> titles = new ArrayList<>();
        // Titles are collected in row order, so the list assertions also check the order the
        // screen shows.
        for (int i = 0; i < rows(select).getChildCount(); i++) titles.add(text(rows(select).getChildAt(i), R.id.titleTextView));
        return titles;
    }

    private static Button button(BenefitSelect select, String couponId) {
        // Index i in scrollView.benefits is used as the row index in benefit_container, which
        // holds only while the shown rows match that list one to one.
        for (int i = 0; i < select.scrollView.benefits.size(); i++) {
            if (select.scrollView.benefits.get(i).Id.equals(couponId)) {
                return (Button) rows(select).getChildAt(i).findViewById(R.id.use_benefit_button);
            }
        }
        // An unknown Id fails the test, with the Id as the message, instead of returning null.
        throw new AssertionError(couponId);
    }

    /** BenefitUse opened on the coupon, once the coupon has loaded (or the screen has closed). */
    private BenefitUse open(Intent intent) {
        BenefitUse use = Robolectric.buildActivity(BenefitUse.class, intent).setup().get();
        // A coupon that cannot be shown closes the screen without setting benefit, so isFinishing
        // also ends the wait; without it such tests would time out after 10 s.
        Desk.waitFor(app, () -> use.benefit != null || use.isFinishing());
        return use;
    }

    private BenefitUse open(String couponId) {
        // COUPON_ID is the same extra the list puts on its intent, as aRowButtonOpensTheCoupon
        // checks.
        return open(new Intent(app, BenefitUse.class).putExtra("COUPON_ID", couponId));
    }

    private static int logos(BenefitUse use, int row) {
        // Counts the logo views added under the given container; 2 means both logos of the coupon
        // have been drawn.
        return ((LinearLayout) use.findViewById(row)).getChildCount();
    }

    private void redeem(BenefitUse use) {
        // The use button only opens a confirmation dialog; the redeem is sent once its positive
        // button is clicked, so the two clicks must run in this order.
        use.findViewById(R.id.use_benefit_button).performClick();
        use.findViewById(R.id.benefit_custom_dialog_positive_button).performClick();
    }

    @Test
    public void listShowsTheSeededCouponsAndTheFilterNarrowsIt() {
        BenefitSelect select = list();
        // Five seeded coupons give five rows, in the order the stub returns them.
        assertEquals(List.of("Kahvi ja pulla -20 %", "Autopesu 5 €", "Lounas -10 % aina", "Syyskampanja verkossa",
                "Huoltokatko 20.12."), titles(select));
        assertEquals(View.VISIBLE, select.findViewById(R.id.benefit_filter_layout).getVisibility());
        // The regex accepts any number of days, so the check does not depend on today's date.
        assertTrue(button(select, "cp-01").getText().toString().matches("Voimassa vielä \\d+ päivää"));
        // cp-02 is seeded as used, so its button is disabled and shows the used label.
        assertFalse(button(select, "cp-02").isEnabled());
        assertEquals("Käytetty", button(select, "cp-02").getText().toString());
        assertEquals("Näytä etu", button(select, "cp-03").getText().toString());
        assertEquals(View.VISIBLE, rows(select).getChildAt(0).findViewById(R.id.expireDateTextView).getVisibility());
        // The expiry line shows the end date as day.month.year.
        assertEquals("Voimassa 31.12.2030 asti", text(rows(select).getChildAt(0), R.id.expireDateTextView));
        // The list image and both logos of each coupon are downloaded once and drawn into every row.
        Desk.waitFor(app, () -> ((LinearLayout) rows(select).getChildAt(4).findViewById(R.id.benefit_logos)).getChildCount() == 2);
        // Checking all five rows, not only the one awaited, shows that each downloaded image
        // reaches every row.
        for (int i = 0; i < 5; i++) {
            assertNotNull(((ImageView) rows(select).getChildAt(i).findViewById(R.id.benefit_image)).getDrawable());
            assertEquals(2, ((LinearLayout) rows(select).getChildAt(i).findViewById(R.id.benefit_logos)).getChildCount());
        }

        // The information filter keeps only cp-05, the coupon whose use button is hidden in
        // aLinkCouponOpensItsUrlAndAnInfoCouponCannotBeRedeemed.
        select.findViewById(R.id.benefit_filter_information).performClick();
        assertEquals(List.of("Huoltokatko 20.12."), titles(select));
        // The redeemable filter shows the other four, including the already used cp-02.
        select.findViewById(R.id.benefit_filter_redeemable).performClick();
        assertEquals(4, titles(select).size());
        assertFalse(titles(select).contains("Huoltokatko 20.12."));
        select.findViewById(R.id.benefit_filter_all).performClick();
        assertEquals(5, titles(select).size());
    }

    @Test
    public void aFilterWithNoMatchShowsTheNoBenefitsText() {
        // Removing cp-05, the only information coupon, leaves four coupons: enough for the filter
        // bar, yet the information filter matches nothing.
        StubServer.data().getAsJsonArray("coupons").remove(StubServer.find("coupons", "Id", "cp-05"));
        BenefitSelect select = list();
        View none = select.findViewById(R.id.no_benefits_placeholder);
        select.findViewById(R.id.benefit_filter_information).performClick();
        assertEquals(0, titles(select).size());
        assertEquals(View.VISIBLE, none.getVisibility());
        select.findViewById(R.id.benefit_filter_all).performClick();
        assertEquals(4, titles(select).size());
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void threeCouponsOrFewerShowNoFilter() {
        // Removing the first entry twice drops the first two seeded coupons and leaves three, one
        // short of the count at which the filter bar appears.
        StubServer.data().getAsJsonArray("coupons").remove(0);
        StubServer.data().getAsJsonArray("coupons").remove(0);
        BenefitSelect select = list();
        assertEquals(3, titles(select).size());
        assertEquals(View.GONE, select.findViewById(R.id.benefit_filter_layout).getVisibility());
    }

    @Test
    public void aRowButtonOpensTheCoupon() {
        BenefitSelect select = list();
        button(select, "cp-01").performClick();
        ShadowActivity.IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
        // 12 is the request code the list starts the coupon screen with; the result is later
        // handed back under the same intent.
        assertEquals(12, started.requestCode);
        assertEquals(BenefitUse.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("cp-01", started.intent.getStringExtra("COUPON_ID"));
    }

    @Test
    public void redeemingShowsTheUsedStateAndCountdownAndTheListMarksIt() {
        BenefitSelect select = list();
        button(select, "cp-01").performClick();
        ShadowActivity.IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
        // Opening BenefitUse from the captured intent, not from a new one, tests the exact extras
        // the list sent.
        BenefitUse use = open(started.intent);
        assertEquals("Kahvi ja pulla -20 %", text(use.getWindow().getDecorView(), R.id.mobile_title));
        assertEquals(View.VISIBLE, use.findViewById(R.id.use_benefit_button).getVisibility());
        Desk.waitFor(app, () -> logos(use, R.id.benefit_logos) == 2);
        assertNotNull(((ImageView) use.findViewById(R.id.use_benefit_background)).getDrawable());
        assertEquals(View.GONE, use.findViewById(R.id.spinner).getVisibility());

        // After the confirmed redeem, the used frame replaces the use frame once the stub has
        // answered.
        redeem(use);
        Desk.waitFor(app, () -> use.findViewById(R.id.benefit_used_frame).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, use.findViewById(R.id.use_benefit_frame).getVisibility());
        assertNotNull(((ImageView) use.findViewById(R.id.benefit_used_background)).getDrawable());
        assertEquals(2, logos(use, R.id.benefit_logos_used));
        // The stub recorded the redeem, so later loads of cp-01 see it as used.
        assertTrue(StubServer.find("coupons", "Id", "cp-01").get("IsUsed").getAsBoolean());
        View screen = use.getWindow().getDecorView();
        // The used time is shown as day.month.year followed by hour:minute, without leading zeros.
        assertTrue(text(screen, R.id.used_time).matches("\\d{1,2}\\.\\d{1,2}\\.\\d{4} \\d{1,2}:\\d{2}"));
        assertTrue(text(screen, R.id.checking_code_used).matches("Tarkistuskoodi \\d{5}"));
        // One simulated second after the redeem, the countdown reads 4.59 out of five minutes,
        // shown as minutes.seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Aikaa jäljellä 4.59", text(screen, R.id.time_remaining));

        // Idling past the full five minutes ends the countdown, which finishes the screen with
        // RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(use.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(use).getResultCode());
        // Robolectric does not pass results between activities, so the result is handed to the
        // list here; the list then shows cp-01 as disabled and used.
        shadowOf(select).receiveResult(started.intent, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
        assertFalse(button(select, "cp-01").isEnabled());
        assertEquals("Etu käytetty", button(select, "cp-01").getText().toString());
    }

    @Test
    public void aUsedCouponSaysItIsAlreadyUsed() {
        // cp-02 is already used, so the screen closes as soon as it loads, shows a toast and
        // returns RESULT_CANCELED.
        BenefitUse used = open("cp-02");
        assertTrue(used.isFinishing());
        assertEquals("Etu on jo käytetty", Steps.toast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(used).getResultCode());

        // Redeemed elsewhere while the screen is open: the server answers 409.
        BenefitUse use = open("cp-01");
        // Setting the flag on the stub after the screen has loaded makes the redeem fail, while
        // the screen still holds the coupon as unused.
        StubServer.find("coupons", "Id", "cp-01").addProperty("IsUsed", true);
        redeem(use);
        Desk.waitFor(app, use::isFinishing);
        assertEquals("Etu on jo käytetty", Steps.toast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(use).getResultCode());
        // The canceled result still carries the coupon Id in COUPON_ID.
        assertEquals("cp-01", shadowOf(use).getResultIntent().getStringExtra("COUPON_ID"));
    }

    @Test
    public void aLinkCouponOpensItsUrlAndAnInfoCouponCannotBeRedeemed() {
        // cp-04 is a link coupon: its button starts ACTION_VIEW on the coupon's URL instead of
        // redeeming.
        BenefitUse link = open("cp-04");
        link.findViewById(R.id.use_benefit_button).performClick();
        Intent view = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://issuing.example/kampanja", view.getDataString());

        BenefitUse info = open("cp-05");
        assertEquals("Huoltokatko 20.12.", text(info.getWindow().getDecorView(), R.id.mobile_title));
        // An information coupon hides the use button and only shows the cashier text.
        assertEquals(View.GONE, info.findViewById(R.id.use_benefit_button).getVisibility());
        assertEquals("Näytä tämä etu kassalla", text(info.getWindow().getDecorView(), R.id.show_cashier));
    }

    @Test
    public void anUnknownCouponSaysItWasNotFound() {
        // cp-99 is not seeded, so the screen closes with a toast; open returns through the
        // isFinishing branch.
        BenefitUse use = open("cp-99");
        assertTrue(use.isFinishing());
        assertEquals("Etua ei löytynyt", Steps.toast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(use).getResultCode());
    }
}
