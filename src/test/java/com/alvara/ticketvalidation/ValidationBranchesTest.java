/*
 * Exercises how the app's three validation calls turn each HTTP status into a
 * ValidationErrorModel: a lookup by text, a barcode lookup and an action execute. It also checks
 * how ValidationActivity shows the actions of a result. A new MockWebServer serves as both the API
 * and the identity server in each test. Each helper queues answers in order: the first answers the
 * call itself, and any further answer serves the request the app makes after a failure. Results
 * reach the shared result field through record, and answer polls that field.
 */
package com.alvara.ticketvalidation;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alvara.ticketvalidation.activities.ValidationActivity;
import com.alvara.ticketvalidation.enums.BarcodeType;
import com.alvara.ticketvalidation.enums.MessageLevel;
import com.alvara.ticketvalidation.enums.ValidationType;
import com.alvara.ticketvalidation.models.ValidationActionModel;
import com.alvara.ticketvalidation.models.ValidationErrorModel;
import com.alvara.ticketvalidation.models.ValidationModel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The status-code branches of the three validation calls, against a server that answers with the
 * codes a real API and identity server can give.
 */
public class ValidationBranchesTest extends AppTestCase {
    /**
     * Dropping the connection at the start makes a request fail, so a follow-up request finds its
     * server unreachable.
     */
    private static final MockResponse UNREACHABLE = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
    /**
     * A JSON string body of the kind the API gives for its version; queued after a 404 or 400, it
     * makes the API look reachable.
     */
    private static final MockResponse VERSION = new MockResponse().setBody("\"8.48.0.2\"");
    /**
     * A discovery document holding only an issuer; queued after a 500, it makes the identity
     * server look reachable.
     */
    private static final MockResponse OPENID = new MockResponse().setBody("{\"issuer\":\"ids\"}");

    private MockWebServer server;
    /**
     * Holds {model, error} from the last callback, and stays null until that callback arrives.
     */
    private Object[] result;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // The API sits at the root and the identity server under /ids/ of the same server, so one
        // queue answers both in call order.
        configure(server.url("/").toString(), server.url("/ids/").toString());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private static MockResponse answer(int code, String body) {
        return new MockResponse().setResponseCode(code).setBody(body);
    }

    /** Queues the server's answers, makes the call and returns the error it reported. */
    private ValidationErrorModel answer(Runnable call, MockResponse... responses) {
        for (MockResponse response : responses) server.enqueue(response);
        // Cleared before the call so the wait cannot see an earlier result. A null in result[1]
        // means the call succeeded.
        result = null;
        call.run();
        waitUntil(() -> result != null);
        return (ValidationErrorModel) result[1];
    }

    private void record(ValidationModel model, ValidationErrorModel error) {
        // Has the callback's shape so it can be passed as this::record.
        result = new Object[]{model, error};
    }

    private ValidationErrorModel lookUp(MockResponse... responses) {
        return answer(() -> app.getValidations(this::record, "AB123C", ValidationType.LicensePlate), responses);
    }

    private ValidationErrorModel barcode(MockResponse... responses) {
        return answer(() -> app.getValidationsForBarcode(this::record, "123456789012345678", BarcodeType.Code128), responses);
    }

    private ValidationErrorModel execute(MockResponse... responses) {
        ValidationActionModel action = new ValidationActionModel();
        action.setNumber("2");
        return answer(() -> app.validationExecute(this::record, "AB123C", null, action), responses);
    }

    @Test
    public void lookupResultWithACashierLogsTheCashierIn() {
        // A 200 body that names a cashier must log that cashier in and copy automaticLogout 5 into
        // the active settings.
        assertNull(lookUp(answer(200, "{\"identification\":\"AB123C\",\"cashierId\":\"C-9\",\"automaticLogout\":5}")));
        assertEquals("C-9", ((ValidationModel) result[0]).getCashierId());
        assertTrue(app.isCashierLoggedIn());
        assertEquals(5, app.getActiveSettings().getAutomaticLogout());
    }

    @Test
    public void lookupErrorsTellAReachableApiFromAnUnreachableOne() {
        // The follow-up answer decides the message. A version answer after a 404 gives
        // ScanValidationError404, and a dropped connection after a 503 gives
        // ParkBaseAPIUnavailable.
        assertEquals(label("ScanValidationError404"), lookUp(answer(404, ""), VERSION).getMessage());
        assertEquals(label("ParkBaseAPIUnavailable"), lookUp(answer(503, ""), UNREACHABLE).getMessage());
    }

    @Test
    public void lookupServerErrorShowsTheServersMessageOrTheIdentityServersState() {
        // On a 500, a JSON Message is shown as it is. An empty body with an unreachable identity
        // server gives IdsErrorMessage. An HTML page with a reachable identity server gives
        // ValidationError500.
        assertEquals("Tariff server down", lookUp(answer(500, "{\"Message\":\"Tariff server down\"}"), OPENID).getMessage());
        assertEquals(label("IdsErrorMessage"), lookUp(answer(500, ""), UNREACHABLE).getMessage());
        assertEquals(label("ValidationError500"), lookUp(answer(500, ERROR_PAGE), OPENID).getMessage());
    }

    @Test
    public void lookupOtherCodesCarryTheirCodeAndMessage() {
        // A 401 keeps its code and, with an empty body, shows the ValidationExecuteError401 label;
        // no follow-up answer is queued.
        ValidationErrorModel unauthorised = lookUp(answer(401, ""));
        assertEquals(401, unauthorised.getCode());
        assertEquals(label("ValidationExecuteError401"), unauthorised.getMessage());
        assertEquals("Blocked card", lookUp(answer(403, "{\"Message\":\"Blocked card\"}")).getMessage());
        // A 403 shows the body's Message when there is one, and ValidationError403 for an empty
        // body or an HTML page; the barcode call behaves the same way.
        assertEquals(label("ValidationError403"), lookUp(answer(403, "")).getMessage());
        assertEquals(label("ValidationError403"), lookUp(answer(403, ERROR_PAGE)).getMessage());
        assertEquals(label("ValidationError403"), barcode(answer(403, ERROR_PAGE)).getMessage());

        // A dropped connection with no answer at all is reported as a warning titled Validation
        // Error.
        ValidationErrorModel failure = lookUp(UNREACHABLE);
        assertEquals("Validation Error", failure.getTitle());
        assertEquals(MessageLevel.Warning, failure.getLevel());
    }

    @Test
    public void barcodeServerErrorUsesTheExecuteLabel() {
        // Unlike a lookup, a barcode 500 ignores the body's Message and shows
        // ValidationExecute500.
        assertEquals(label("ValidationExecute500"), barcode(answer(500, "{\"Message\":\"ignored\"}"), OPENID).getMessage());
        assertEquals(label("ScanValidationError400"), barcode(answer(400, ""), VERSION).getMessage());
    }

    @Test
    public void executeBranches() throws Exception {
        assertNull(execute(answer(200, "{\"identification\":\"AB123C\",\"actions\":[]}")));
        // takeRequest returns the first recorded request, the execute call. Passing a null type
        // must send identificationType 4 in its body.
        assertTrue("no type is sent as Manual", server.takeRequest().getBody().readUtf8().contains("\"identificationType\":4"));
        // Execute reports an unreachable API after a 404 as ParkBaseAPIUnavailable, and an
        // unreachable identity server after a 500 as IdsErrorMessage.
        assertEquals(label("ParkBaseAPIUnavailable"), execute(answer(404, ""), UNREACHABLE).getMessage());
        assertEquals(label("IdsErrorMessage"), execute(answer(500, ""), UNREACHABLE).getMessage());

        // Unlike a lookup, an execute 401 shows the body's Message.
        ValidationErrorModel unauthorised = execute(answer(401, "{\"Message\":\"Session ended\"}"));
        assertEquals(401, unauthorised.getCode());
        assertEquals("Session ended", unauthorised.getMessage());
        assertEquals(label("ValidationError403"), execute(answer(403, "")).getMessage());
        assertEquals(label("ValidationError403"), execute(answer(403, ERROR_PAGE)).getMessage());

        // A dropped execute is reported at Error level, while a dropped lookup is only a Warning.
        ValidationErrorModel failure = execute(UNREACHABLE);
        assertEquals("Validation Error", failure.getTitle());
        assertEquals(MessageLevel.Error, failure.getLevel());
    }

    @Test
    public void resultsWithoutActionsShowNoButtons() {
        // Gson builds a model with one action, so the screen starts with one grid item.
        ValidationModel model = new Gson().fromJson("{\"identification\":\"AB123C\",\"actions\":[{\"number\":\"2\",\"label\":\"Visitor\"}]}", ValidationModel.class);
        ValidationActivity screen = Robolectric.buildActivity(ValidationActivity.class,
                new Intent(app, ValidationActivity.class).putExtra("ValidationModel", model)).setup().get();
        GridView buttons = screen.findViewById(R.id.gv_validation_buttons);
        server.enqueue(answer(200, "{\"identification\":\"AB123C\",\"displayText\":[\"Validated\"]}"));
        // Clicking that item runs an execute against the queued 200 answer. That result has no
        // actions, so the grid empties and the cancel button shows the close label.
        buttons.performItemClick(null, 0, 0);
        waitUntil(() -> buttons.getAdapter().getCount() == 0);
        assertEquals(label("ValidationCloseTitle"), ((TextView) screen.findViewById(R.id.btn_validation_cancel)).getText().toString());

        // A model whose action list is null must also give an empty grid rather than fail.
        model.setActions(null);
        screen = Robolectric.buildActivity(ValidationActivity.class, new Intent(app, ValidationActivity.class).putExtra("ValidationModel", model)).setup().get();
        assertEquals(0, ((GridView) screen.findViewById(R.id.gv_validation_buttons)).getAdapter().getCount());
    }
}
