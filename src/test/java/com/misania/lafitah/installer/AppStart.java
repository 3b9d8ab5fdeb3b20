/*
 * Boots the app from its launcher entry against a freshly started InstallerApiServer, signs in,
 * and renders each screen to a PNG while printing its visible texts. start() finds the launcher
 * activity, renders it through show(), types the seeded credentials and clicks sign in, then polls
 * for the activity the login screen starts and renders that one too. show() builds the activity
 * from the class named in the intent, idles the main looper, draws the decor view into a bitmap
 * and walks it with printTexts().
 */
package com.misania.lafitah.installer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import apiserver.InstallerApiServer;

/**
 * The start command (`mvn test -Pstart`): the app starts under Robolectric as Android starts it,
 * against the stand-in API server. The launcher screen and, after signing in with the seeded
 * installer, the home screen are written to target/start-login.png and target/start-home.png,
 * and their visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        InstallerApiServer server = InstallerApiServer.start();
        // The app must point at this server before the login screen is built, so that its sign-in
        // request goes to this server's url.
        TestSupport.pointAppAt(server);
        System.out.println("Installer API stand-in at " + server.url());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package manager picks the activity that the manifest declares for MAIN and LAUNCHER.
        // setClassName then makes the intent explicit, so show() can load that class by name.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity login = show(launcher, "start-login.png");

        ((EditText) login.findViewById(R.id.editText_login_email)).setText(TestSupport.EMAIL);
        ((EditText) login.findViewById(R.id.editText_login_password)).setText(TestSupport.PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the one-element array keeps
        // the first non-null intent for the lambda's caller; calling it again would give null.
        TestSupport.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        show(next[0], "start-home.png");
        server.stop();
    }

    private static Activity show(Intent intent, String png) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Runs tasks posted to the main looper during setup, so the view tree has been laid out
        // and has a real size before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The size comes from the decor view's layout pass. createBitmap throws if the width or
        // height is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", png);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("\n" + activity.getClass().getSimpleName() + " -> " + file + ":");
        printTexts(decor);
        return activity;
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView, such as an unfilled EditText, prints its hint instead. A view
            // with neither text nor hint prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
