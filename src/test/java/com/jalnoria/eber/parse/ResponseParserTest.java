/*
 * Runs under Robolectric so the parser gets a real Application and any toast it shows can be read
 * back through ShadowToast. The single test calls a BackendStub twice through a freshly built
 * Retrofit client: once at its base URL, and once under an extra path segment that the test
 * expects to fail.
 */
package com.jalnoria.eber.parse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalnoria.backend.BackendStub;
import com.jalnoria.eber.TestSupport;
import com.jalnoria.eber.models.responsemodels.CountriesResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Response;

/** checkResponse, which every answer of the backend goes through, over a real Retrofit call. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void acceptsASuccessWithABodyAndRefusesAnHttpErrorWithAToast() throws Exception {
        BackendStub backend = TestSupport.backend();
        ResponseParser parser = ResponseParser.getInstance();
        parser.init(RuntimeEnvironment.getApplication());

        Response<CountriesResponse> ok = new ApiClient().createRetrofit(backend.getUrl())
                .create(ApiInterface.class).getCountries().execute();
        assertTrue(parser.checkResponse(ok));
        assertFalse(ok.body().getCountry().isEmpty());

        // Retrofit's execute() returns a Response even for an HTTP error status, so the failure
        // reaches checkResponse as a value instead of being thrown.
        Response<CountriesResponse> missing = new ApiClient().createRetrofit(backend.getUrl() + "nowhere/")
                .create(ApiInterface.class).getCountries().execute();
        assertFalse(parser.checkResponse(missing));
        // Only checks that some toast was shown, not what it says.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
