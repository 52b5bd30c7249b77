package com.selravel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.sdk.server.SdkServer;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravel.stubs.AudioFileServer;
import com.selravel.utils.prefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app in Robolectric from the manifest's launcher activity, lets each screen
 * run, prints the screen's class and visible text, saves a screenshot of it under target/start/,
 * and follows the screen it starts next. Run it with: mvn -q test -Dtest=StartApp
 * This class does only the host's part (Robolectric and the stand-in servers); the screens, and
 * the way one leads to the next, are the app's own.
 */
@RunWith(StartApp.HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {

    /** Most screens followed; the app's own flow ends well before. */
    private static final int MAX_SCREENS = 6;

    /**
     * Starts the SDK's stand-in server before the app is created, so that the SDK's first posts
     * (made when the application starts) already go to it.
     */
    public static class HostRunner extends RobolectricTestRunner {
        static SdkServer sdkServer;

        public HostRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
            try {
                if (sdkServer == null) {
                    sdkServer = SdkServer.start();
                    System.setProperty("sdk.server.base", sdkServer.baseUrl());
                }
            } catch (IOException e) {
                throw new InitializationError(e);
            }
        }
    }

    @Test
    public void start() throws Exception {
        File audioDir = Files.createTempDirectory("audio-bible").toFile();
        AudioFileServer audioServer = new AudioFileServer(audioDir).start();
        SharedPrefs.getGlobalPrefs().putString("audio_base_url", audioServer.getBaseUrl());
        try {
            Intent next = launcherIntent();
            File outDir = new File("target/start");
            outDir.mkdirs();
            for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                // Lets the screen run its timers and animations (the splash's take about 3 s).
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                File png = new File(outDir, String.format("%02d-%s.png", screen, type.getSimpleName()));
                System.out.println("Screen " + screen + ": " + type.getName());
                for (String text : visibleTexts(activity.getWindow().getDecorView())) {
                    System.out.println("    " + text);
                }
                if (activity.getWindow().getDecorView().getWidth() > 0) {
                    saveScreenshot(activity.getWindow().getDecorView(), png);
                    System.out.println("    screenshot: " + png.getPath());
                }
                next = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            audioServer.stop();
        }
    }

    /** The MAIN/LAUNCHER activity the manifest names. */
    private static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        return main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void saveScreenshot(View decor, File png) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
