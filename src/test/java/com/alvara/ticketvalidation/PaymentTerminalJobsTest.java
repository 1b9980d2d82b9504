/*
 * Runs the payment-terminal application class against the Backend and the connector library's test
 * hooks. The sale test checks that both outcomes reach a toast and reach the listener in call
 * order. The amount test checks a lookup through the API, and that an unknown ticket returns null
 * and leaves the stored tokens in place.
 */
package com.alvara.ticketvalidation;

import com.alvara.ticketvalidation.classes.IPPilApplication;
import com.alvara.ticketvalidation.objects.AmountResponse;
import com.clover.connector.sdk.v3.PaymentConnector;
import com.clover.sdk.v3.remotepay.SaleRequest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the payment terminal does: a sale and the amount due. */
@Config(application = IPPilApplication.class)
public class PaymentTerminalJobsTest extends AppTestCase {

    @Test
    public void saleReportsItsOutcomeInAToastAndToTheListener() {
        IPPilApplication terminal = (IPPilApplication) app;
        List<Boolean> outcomes = new ArrayList<>();
        // No sale has been approved beforehand, so this one fails and the first outcome recorded
        // is false.
        terminal.DoSaleRequest(outcomes::add, new SaleRequest().setAmount(1250L));
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sale was unsuccessful: "));

        // Approves the sale that follows, so the second call succeeds and its toast ends with the
        // amount as passed, 1250.
        PaymentConnector.approveNextSale();
        terminal.DoSaleRequest(outcomes::add, new SaleRequest().setAmount(1250L));
        shadowOf(getMainLooper()).idle();
        assertEquals("Sale was successful: 1250", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(false, true), outcomes);
    }

    @Test
    public void amountDueComesFromTheApi() {
        configure();
        // Sets the tokens directly instead of making a login call; the refresh value is checked
        // again at the end.
        app.login("access", "refresh");
        IPPilApplication terminal = (IPPilApplication) app;
        // getAmount returns its answer directly on the test thread, so there is no looper wait
        // before the checks.
        AmountResponse amount = terminal.getAmount("AB123C");
        assertTrue(amount.Duration >= 95);
        assertEquals(4.8f, amount.PaymentOptions[0].Amount, 0.001f);
        assertEquals("AB123C", amount.Hri);

        // An identification the API does not know gives null instead of a response.
        assertNull(terminal.getAmount("UNKNOWN"));
        assertEquals("an unknown ticket keeps the tokens", "refresh", terminal.getRefreshToken());
    }
}
