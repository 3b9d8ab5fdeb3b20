package com.misania.lafitah.installer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.misania.lafitah.installer.utils.BusProvider;
import com.squareup.otto.Bus;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.InstallerApiServer;

/**
 * Joins a test to the app as a device would: Picasso's provider is created, the app is pointed at
 * the stand-in server, and replies are awaited by idling the main looper.
 */
public final class TestSupport {

    public static final String EMAIL = "installer@example.com";
    public static final String PASSWORD = "install123";

    private TestSupport() {
    }

    public static void pointAppAt(InstallerApiServer server) {
        // This must run before setUrl and before a test registers its subscribers, which it would
        // otherwise remove.
        forgetEarlierTests();
        // The authority is the app's package followed by Picasso's provider name.
        Robolectric.setupContentProvider(PicassoProvider.class,
                "com.misania.lafitah.installer.com.squareup.picasso");
        SPAPP.get().setUrl(server.url());
    }

    /**
     * The bus and FileProvider's roots are static, so they outlive a test: screens that an earlier
     * test left open would take this test's replies, and its app folders are not this test's.
     */
    private static void forgetEarlierTests() {
        try {
            // These are private fields of Otto's Bus and of FileProvider. A library that renames
            // them turns this into an AssertionError.
            Field handlers = Bus.class.getDeclaredField("handlersByType");
            handlers.setAccessible(true);
            ((Map<?, ?>) handlers.get(BusProvider.getInstance())).clear();
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        // 200 rounds of 25 ms give about five seconds, plus idling time, before the test fails.
        for (int i = 0; i < 200; i++) {
            // Idle first, so the main-thread callbacks that deliver replies run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }
}
