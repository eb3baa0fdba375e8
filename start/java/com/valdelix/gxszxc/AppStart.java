/*
 * Opens the app from its launcher intent and lets time pass with run. It records the first screen,
 * confirms the privacy dialog if it is showing, and then follows the app from screen to screen.
 * Each round takes the next intent the current activity started, builds that activity, runs it and
 * records it. The walk stops when waitForNext finds no new intent. The screen field numbers each
 * recorded screen, so printed lines and PNG files share one order.
 */
package com.valdelix.gxszxc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.gxszxc.ui.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The start: runs the app with Robolectric as its host, as the manifest declares it (QyApplication, then the launcher
 * activity), against the stub servers. A fresh install shows the privacy dialog; the host confirms it, as a user would,
 * and follows the app into the screen it opens. Each screen reached is printed (activity and visible texts) and drawn to
 * target/screens/. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Incremented by show only, so the first recorded screen is number 1.
     */
    private int screen;

    @Test
    public void start() throws IOException {
        StubServer.start();
        // The same MAIN/LAUNCHER intent a launcher would send.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
        run(3000);
        // Null when no dialog was shown; show takes null and the check below guards the click.
        Dialog privacy = ShadowDialog.getLatestDialog();
        show(activity, privacy);
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.privacy_confirm).performClick();
        }
        // follows each screen the app opens until it stays put
        for (Intent next; (next = waitForNext(activity)) != null; ) {
            // classOf needs an intent with an explicit component, since it reads getComponent().
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            run(10000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The privacy dialog is left out so it is not recorded again with later screens, and a
            // dismissed dialog is ignored.
            show(activity, dialog != null && dialog.isShowing() && dialog != privacy ? dialog : null);
        }
    }

    private Intent waitForNext(Activity activity) {
        // Up to 300 rounds of run(20), each one 10 ms looper step and one 10 ms sleep, so it gives
        // up after about 3 s.
        for (int i = 0; i < 300; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            run(20);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper and the app's network threads run for about the given time. */
    private static void run(long millis) {
        for (long t = 0; t < millis; t += 20) {
            // idleFor advances the main looper's clock by 10 ms and runs what is due; the real
            // sleep lets network threads progress. run(3000) loops 150 times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void show(Activity activity, Dialog dialog) throws IOException {
        screen++;
        // Example: "HomeActivity+LoadingDialog" when a dialog is recorded, "HomeActivity" when
        // not.
        String name = activity.getClass().getSimpleName() + (dialog == null ? "" : "+" + dialog.getClass().getSimpleName());
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        texts(root, texts);
        if (dialog != null) {
            texts(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("screen " + screen + ": " + name + " " + texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by number and class, such as "2-HomeActivity.png".
        draw(root, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
        if (dialog != null) {
            draw(dialog.getWindow().getDecorView(), new File(dir, screen + "-" + dialog.getClass().getSimpleName() + ".png"));
        }
    }

    private static void texts(View view, List<String> out) {
        // A view inside a hidden parent is not shown either, so whole hidden subtrees are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void draw(View view, File file) throws IOException {
        // A view not yet laid out has zero size, and Bitmap.createBitmap rejects a zero width or
        // height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
