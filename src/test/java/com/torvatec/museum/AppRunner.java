package com.torvatec.museum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way Android does: the content server stand-in on the port that
 * R.string.content_url_PROD names, the launcher activity from the manifest, and each activity that a
 * screen starts.
 */
public final class AppRunner {

    private static ContentServer server;

    private AppRunner() {
    }

    /** Starts the content server stand-in once; a server that another sandbox started is kept. */
    public static synchronized void serveContent() throws IOException {
        if (server == null) {
            try {
                server = ContentServer.start(8765);
            } catch (BindException alreadyServing) {
                return;
            }
        }
    }

    public static synchronized void stopServing() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Robolectric's MediaPlayer plays nothing itself: it is told the sample audio's length (guide.mp3
     * is 8 kbit/s, so one byte lasts one millisecond).
     */
    public static void givePlayerTheAudio() {
        int millis = (int) new File("stubs/content/guide.mp3").length();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** The launcher intent as Android resolves it from the manifest. */
    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(context, info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets background work (downloads, images) finish while the main looper's clock runs on by millis. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Starts the app from its launcher and follows the screens it opens until it settles. */
    public static <T extends Activity> T startApp() throws Exception {
        serveContent();
        givePlayerTheAudio();
        return follow(launch(launcherIntent()));
    }

    /** Runs the app on from activity, launching each activity it starts, until none starts for 2 s. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity activity) throws Exception {
        for (int quiet = 0; quiet < 20; quiet++) {
            run(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                activity = launch(next);
                quiet = 0;
            }
        }
        return (T) activity;
    }

    /** The texts of the visible text views under view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
