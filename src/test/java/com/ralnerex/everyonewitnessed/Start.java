/*
 * Launches the app the way a device would, to look at it rather than to assert anything. Reading
 * BackendTest.server makes sure the server runs, the launcher activity is resolved from the
 * package manager and built visible, its texts are printed, and its decor view is laid out at
 * 1080x1920 and drawn into a PNG.
 */
package com.ralnerex.everyonewitnessed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start: runs the backend stand-in, lets Robolectric create EwApplication and the launcher
 * activity from the manifest, prints the screen's visible texts and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Reading the field loads BackendTest, whose static initializer starts the server and sets
        // mainEngine before the launcher activity is built.
        BackendServer server = BackendTest.server;
        System.out.println("Backend stand-in at " + server.url());
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent names the manifest's MAIN/LAUNCHER activity, and its class is loaded
        // by name, so the test never names a screen itself.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        System.out.println(app.getClass().getSimpleName() + " started " + cls.getSimpleName()
                + ": " + BackendTest.texts(root));
        // Measuring with EXACTLY specs and laying out at the same bounds gives a fixed 1080x1920
        // frame; NATIVE graphics mode makes draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist; the quality value 100
        // has no effect on lossless PNG.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
