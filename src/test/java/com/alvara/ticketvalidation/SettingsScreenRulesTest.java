/*
 * Checks that the Settings screen refuses bad input at two stages. Malformed addresses are caught
 * on the screen itself, with field errors. A well-formed API address is checked against the
 * server, and a version it rejects is reported in a dialog. Both tests end by asserting that the
 * app still has no settings, so a refusal never stores part of the input.
 */
package com.alvara.ticketvalidation;

import com.alvara.ticketvalidation.activities.SettingsActivity;
import com.alvara.ticketvalidation.classes.TVSTextInputLayout;

import org.junit.Test;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** What the Settings screen refuses before and after it asks the servers. */
public class SettingsScreenRulesTest extends AppTestCase {

    /**
     * Reads the error set on a TVSTextInputLayout and converts it to a String, so assertEquals
     * compares the text; returns null when the field shows no error.
     */
    private static String error(SettingsActivity settings, int layout) {
        CharSequence error = ((TVSTextInputLayout) settings.findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void malformedUrlsAreRefusedWithoutAsking() {
        SettingsActivity settings = launch(SettingsActivity.class);
        // Neither value is a usable URL, and the host address is left empty, so a single save must
        // raise all three field errors together.
        type(settings, R.id.input_ids_url, "ids server");
        type(settings, R.id.input_api_url, "api:/");
        click(settings, R.id.btn_save);
        assertEquals(label("IncorrectUrlError"), error(settings, R.id.cl_ids_url));
        assertEquals(label("IncorrectUrlError"), error(settings, R.id.cl_api_url));
        assertEquals(label("HostAddressEmptyError"), error(settings, R.id.cl_host_address));
        assertFalse(app.hasSettings());
    }

    @Test
    public void anApiOlderThanTheMinimumIsRefused() throws Exception {
        MockWebServer api = new MockWebServer();
        // The body is a JSON string, so the API answers its version query with a quoted value, and
        // the screen must refuse this one.
        api.enqueue(new MockResponse().setBody("\"8.42.0.14\""));
        SettingsActivity settings = launch(SettingsActivity.class);
        type(settings, R.id.input_ids_url, backend.identityUrl());
        type(settings, R.id.input_api_url, api.url("/").toString());
        type(settings, R.id.input_host_address, HOST);
        click(settings, R.id.btn_save);
        assertEquals(label("WrongApiVersionMessage"), dialogMessage());
        assertFalse(app.hasSettings());
        api.shutdown();
    }
}
