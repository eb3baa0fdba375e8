package com.valdelix.gxszxc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for work that the app hands to other threads and to the stub server. */
public final class TestUtil {

    private TestUtil() {
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A wall-clock deadline, checked once per round.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Runs 10 ms of the main looper's fake time, so posted and delayed work is processed.
            // The sleep gives real threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the steps with HTTPS sent through a closed local port, so each new connection fails as with no network. */
    public static void offline(Runnable steps) {
        // These are JVM-wide properties, so other threads see them until they are cleared. Only
        // HTTPS is redirected.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        try {
            steps.run();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** Calls the bridge on another thread, as a page does, then runs what the call posted to the main looper. */
    public static void fromPage(Runnable call) {
        Thread page = new Thread(call);
        page.start();
        try {
            page.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Runs only what is due now; delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the view shows the picture of that resource, told by the colour in its middle (native graphics). */
    public static boolean shows(ImageView view, int resId) {
        return middle(view.getDrawable()) == middle(view.getContext().getDrawable(resId));
    }

    private static int middle(Drawable drawable) {
        // Null and non-bitmap drawables give 0, so any two of them compare equal.
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
