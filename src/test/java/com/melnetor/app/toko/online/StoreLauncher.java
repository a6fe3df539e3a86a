package com.melnetor.app.toko.online;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/*
 * The start command, not part of the test run: `mvn -B test -Dtest=StoreLauncher`. It does the
 * host's part only: starts the store server stand-in, points the app at it, starts StoreActivity
 * under Robolectric, lets the home screen load and writes the screen to target/store-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h960dp")
public class StoreLauncher {

    @Test
    public void start() throws Exception {
        System.out.println("Store server stand-in at " + Store.SERVER.url());
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        Store.idleUntil(() -> ((TextView) root.findViewById(R.id.txtStoreName)).length() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Ion fetches an image when its view is drawn, then fades it in
        for (int i = 0; i < 20; i++) {
            root.draw(new Canvas(bitmap));
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        root.draw(new Canvas(bitmap));
        File png = new File("target/store-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
