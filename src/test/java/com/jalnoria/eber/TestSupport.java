package com.jalnoria.eber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.jalnoria.backend.BackendStub;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.parse.ApiInterface;
import com.jalnoria.eber.parse.ResponseParser;
import com.jalnoria.eber.utils.ApiUrls;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.zaincar.client.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import retrofit2.Response;

/** Shared by the tests: the backend stand-in, a clean app state, and waiting for callbacks. */
public final class TestSupport {
    /**
     * One stub backend at a time for the whole test JVM; backend() replaces it, so each test
     * starts from seed state.
     */
    private static BackendStub backend;

    private TestSupport() {
    }

    /** A fresh backend stand-in (seed state) with the app's settings pointed at it. */
    public static BackendStub backend() {
        // The previous server is stopped before a new one starts, so a test never talks to the
        // last test's state.
        if (backend != null) {
            backend.stop();
        }
        backend = BackendStub.start(0);
        // resetApp clears ApiClient.baseUrl and the PreferenceHelper instance, so the URLs must be
        // written after it or they are lost.
        resetApp();
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl(backend.getUrl());
        // what the splash screen and the first use of ApiUrls do in a new process
        ApiClient.baseUrl = backend.getUrl();
        ApiUrls.imageBaseUrl = backend.getUrl();
        ApiUrls.googleMapsUrl = backend.getUrl() + "maps/";
        return backend;
    }

    /** Drops the app's process-wide singletons and creates the manifest's providers, as a new process would. */
    public static void resetApp() {
        // On a device Retrofit sees the Dalvik VM and calls back on the main thread; here it is told
        // so once, before its platform is first looked up.
        String vm = System.getProperty("java.vm.name");
        // Restored in the finally block, so only the loading of retrofit2.Platform sees "Dalvik".
        // A class initialises once per class loader, so later calls leave the platform found
        // first.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, ApiClient.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // Only static, non-final, non-primitive, non-String fields are nulled. Strings such as
        // ApiClient.baseUrl keep their value, which is why it is cleared by hand below. A class
        // that cannot be found fails the test.
        for (String name : new String[]{"utils.PreferenceHelper", "utils.CurrencyFormatter", "parse.ResponseParser",
                "models.singleton.CurrentTrip", "models.singleton.AddressUtils", "utils.ConnectionManager",
                "utils.AppConstants", "parse.ApiClient"}) {
            try {
                Class<?> type = Class.forName("com.jalnoria.eber." + name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && !field.getType().isPrimitive() && field.getType() != String.class) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        ApiClient.baseUrl = "";
        // Android creates them at process start; Robolectric only when one is first queried
        try {
            // Each provider gets the manifest's own ProviderInfo, so authorities match what the
            // app queries.
            for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Signs the seed user u1 in through the app's own login call and ResponseParser.saveUserData,
     * as EnterPasswordActivity does.
     */
    public static void signIn() throws Exception {
        // Read from the stored settings, which backend() pointed at the stub, so the Retrofit
        // client targets it.
        ApiClient.baseUrl = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getBaseUrl();
        ResponseParser parser = ResponseParser.getInstance();
        parser.init(RuntimeEnvironment.getApplication());
        JSONObject body = new JSONObject();
        body.put("email", "790000001");
        body.put("password", "secret1");
        body.put("device_type", "android");
        body.put("login_by", "manual");
        body.put("country_phone_code", "+962");
        Response<UserDataResponse> answer = ApiClient.getRetrofit().create(ApiInterface.class)
                .login(ApiClient.createJsonBody(body)).execute();
        // A refused login fails here, rather than as a confusing error in a later step.
        if (!parser.saveUserData(answer.body(), true, false)) {
            throw new AssertionError("sign-in failed");
        }
    }

    /** Calls one of the backend stand-in's control endpoints (the driver's or Stripe's side). */
    public static String control(String path, String json) throws Exception {
        // Needs backend() to have run first; before that the static field is null.
        okhttp3.Request request = new okhttp3.Request.Builder().url(backend.getUrl() + path)
                .post(okhttp3.RequestBody.create(json, okhttp3.MediaType.parse("application/json"))).build();
        // try-with-resources closes the response after its body is read.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Runs the main looper until the condition holds (Retrofit and socket callbacks land there). */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline of 15 s, polled every 20 ms. Each round drains the main looper
        // first, so callbacks posted from OkHttp or socket threads run before the check.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * Waits until a request that failed on the network says so with the general error, checks that
     * its progress dialog is closed, and clears the toasts for the next step.
     */
    public static void waitForNetworkError() {
        // Exact match on the general error text. An identical earlier toast would satisfy this at
        // once, hence the reset at the end.
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.error_code_unknown)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Assumes a dialog was shown; with none, getLatestDialog is null and this throws.
        if (ShadowDialog.getLatestDialog().isShowing()) {
            throw new AssertionError("the progress dialog is still showing");
        }
        ShadowToast.reset();
    }

    /** Waits until the app starts an activity, and returns its intent. */
    public static Intent started() {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in the array.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until the app starts the expected activity, and starts it as the system would. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = started();
        // Compared by class name; an intent without a component throws here.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // setup() takes the activity through create, start and resume, as a launch would.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
