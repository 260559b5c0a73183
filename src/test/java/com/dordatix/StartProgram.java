package com.dordatix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.dordatix.Activities.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, as the host would do it: the launcher activity with the real application and manifest.
 * It lets time pass, follows each activity that the screen on top starts, prints it and saves a screenshot
 * of it under target/screens/. Run by the README's start command, not by the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        show(screen);
        for (int step = 0; step < 10; step++) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null)
                break;
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            screen = controller.setup().get();
            show(screen);
        }
        System.out.println("On screen now: " + screen.getClass().getSimpleName());
    }

    private static void show(Activity screen) throws IOException {
        ShadowLooper.idleMainLooper();
        View root = screen.getWindow().getDecorView().getRootView();
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "  (screenshot " + file.getPath() + ")");
    }
}
