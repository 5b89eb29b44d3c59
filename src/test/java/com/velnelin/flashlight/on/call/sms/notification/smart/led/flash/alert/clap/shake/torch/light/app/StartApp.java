package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric (not a test: it asserts nothing, and the plain test run leaves
 * it out). From the launcher activity SplashScreen, with the device's torch registered, the splash
 * finishes into MainActivity; then it prints the texts shown and writes target/screenshot.png.
 * -Dstart.activity=MoreApps (a class of the app package) starts that activity instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.reset();
        AppHost.registerCamera();
        AppHost.startProcessLifecycle();
        String name = System.getProperty("start.activity", "");
        Activity shown;
        if (name.isEmpty()) {
            shown = AppHost.launchToMain().get();
        } else {
            Class<?> type = Class.forName(getClass().getPackage().getName() + "." + name);
            shown = (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class),
                    new Intent(AppHost.app(), type)).setup().get();
            AppHost.idle(1000);
        }
        View root = shown.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        AppHost.collectTexts(root, texts);
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
