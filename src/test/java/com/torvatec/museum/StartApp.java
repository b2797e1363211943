package com.torvatec.museum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: runs the app as its manifest declares it (application class, then the launcher
 * activity) against the content server stand-in, follows the screens it opens past the splash and the
 * download, prints the texts that are visible and, where native graphics runs
 * (-Drobolectric.graphicsMode=NATIVE, x86-64 only), writes a PNG of the window to target/.
 * Not a test: run it with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        try {
            show(AppRunner.startApp());
        } finally {
            AppRunner.stopServing();
        }
    }

    /** Prints the visible texts of the activity's window and, in native graphics, writes a PNG of it to target/. */
    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : AppRunner.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        new File("target").mkdirs();
        File file = new File("target", "start-" + activity.getClass().getSimpleName() + ".png");
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            file.delete();
            System.out.println("PNG: none (native graphics, x86-64 only, is off: the default mode draws no real pixels)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + file.getAbsolutePath());
    }
}
