package com.misania.lafitah.installer.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus. Retrofit may call back on a worker thread, so events posted there are
 * handed to the main thread, where the subscribers touch their views.
 */
public final class BusProvider {
    /**
     * Posters and subscribers must share this one instance, or events never meet their handlers.
     */
    private static final Bus BUS = new MainThreadBus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }

    private static class MainThreadBus extends Bus {
        MainThreadBus() {
            // ANY lets post, register and unregister run on any thread unchecked. The post
            // override below is what moves delivery to the main thread.
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            // Already on the main thread: delivered at once, before post returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                // From another thread delivery is queued, so it happens after post returns, in
                // posting order.
                new Handler(Looper.getMainLooper()).post(() -> MainThreadBus.super.post(event));
            }
        }
    }
}
