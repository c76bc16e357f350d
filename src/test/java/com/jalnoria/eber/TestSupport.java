package com.jalnoria.eber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jalnoria.backend.BackendStub;
import com.jalnoria.eber.parse.ApiClient;
import com.jalnoria.eber.utils.ApiUrls;
import com.jalnoria.eber.utils.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the backend stand-in, a clean app state, and waiting for callbacks. */
public final class TestSupport {
    private static BackendStub backend;

    private TestSupport() {
    }

    /** The backend stand-in (one per test JVM) with the app's settings pointed at it. */
    public static BackendStub backend() {
        if (backend == null) {
            backend = BackendStub.start(0);
        }
        resetApp();
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl(backend.getUrl());
        ApiUrls.googleMapsUrl = backend.getUrl() + "maps/";
        return backend;
    }

    /** Drops the app's process-wide singletons, as a new process would. */
    public static void resetApp() {
        // On a device Retrofit sees the Dalvik VM and calls back on the main thread; here it is told
        // so once, before its platform is first looked up.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, ApiClient.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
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
    }

    /** Runs the main looper until the condition holds (Retrofit and socket callbacks land there). */
    public static void waitFor(BooleanSupplier condition) {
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

    /** Starts the activity that the given one asked for, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
