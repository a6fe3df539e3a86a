package com.melnetor.app.toko.online;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stub.StoreServer;

/*
 * Shared by the tests and the start command: one store server stand-in per sandbox, with the
 * app's address setting (toko.app_host) pointed at it before Config is first read, and a wait
 * for loopj's answers, which arrive on the main looper.
 */
public final class Store {

    public static final StoreServer SERVER = StoreServer.start();

    static {
        System.setProperty("toko.app_host", SERVER.url());
    }

    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer from the store in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
