/*
 * Launches the splash with the launcher intent against served content. MainActivity must open only
 * once both the 2 s delay and the content download are done; leaving early opens nothing, and a
 * missing network shows an error view with a working retry. Before each test the AsyncTask
 * executor becomes downloads::add, so every download task is queued instead of run. download()
 * runs the single queued task on the test thread and idles the main looper so its results are
 * delivered.
 */
package com.torvatec.museum.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.torvatec.museum.AppRunner;
import com.torvatec.museum.us.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the splash waits for both the 2 s delay and the download, and offers a retry without network. */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    /**
     * Tasks handed to AsyncTask's executor, held until download() runs them.
     */
    private final List<Runnable> downloads = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        AppRunner.serveContent();
        AppRunner.givePlayerTheAudio();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
    }

    @After
    public void stop() {
        AppRunner.stopServing();
    }

    private void download() {
        // Exactly one download must be pending; a second queued task would mean the activity
        // started another one.
        assertEquals(1, downloads.size());
        downloads.remove(0).run();
        // Idling delivers whatever the task posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(EntryActivity entry) {
        Intent next = shadowOf(entry).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void showsTitleAndSloganThenOpensMainOnlyAfterTwoSeconds() throws Exception {
        EntryActivity entry = AppRunner.launch(AppRunner.launcherIntent());
        assertEquals(Arrays.asList("MUSEUM AUDIO GUIDE", "Discover the collection with your own audio guide"),
                AppRunner.visibleTexts(entry.getWindow().getDecorView()));
        // With the download done at once, the 2 s delay alone decides: nothing at 1900 ms,
        // MainActivity at 2050 ms.
        download();
        AppRunner.run(1900);
        assertNull(started(entry));
        AppRunner.run(150);
        assertEquals(MainActivity.class.getName(), started(entry));
        assertTrue(entry.isFinishing());
        assertFalse(entry.findViewById(R.id.progressBar).isShown());
    }

    @Test
    public void backBeforeTheDelayEndsOpensNothingAfterwards() throws Exception {
        ActivityController<EntryActivity> splash = Robolectric.buildActivity(EntryActivity.class,
                AppRunner.launcherIntent()).setup();
        download();
        // Back and a full teardown before the delay ends; 2500 ms later, past the 2 s mark, no
        // activity may have been started.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        AppRunner.run(2500);
        assertNull(started(splash.get()));
    }

    @Test
    public void showsProgressWhileDownloadOutlastsTheDelayThenOpensMain() throws Exception {
        EntryActivity entry = AppRunner.launch(AppRunner.launcherIntent());
        // At 2100 ms the delay is over but the download isn't, so the progress bar shows and
        // nothing opens; running the download then opens MainActivity with no further wait.
        AppRunner.run(2100);
        assertTrue(entry.findViewById(R.id.progressBar).isShown());
        assertNull(started(entry));
        download();
        assertEquals(MainActivity.class.getName(), started(entry));
    }

    @Test
    public void withoutNetworkShowsErrorViewWhoseTryAgainReloads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no active network the splash shows the error layout, which has a try_again view and
        // no app_title.
        network.setActiveNetworkInfo(null);
        EntryActivity entry = AppRunner.launch(AppRunner.launcherIntent());
        AppRunner.run(2500);
        View tryAgain = entry.findViewById(R.id.try_again);
        assertTrue(tryAgain.isShown());
        assertNull(entry.findViewById(R.id.app_title));
        // Retrying while still offline keeps the error view and opens nothing.
        tryAgain.performClick();
        AppRunner.run(2500);
        assertTrue(tryAgain.isShown());
        assertNull(started(entry));

        // With a connected Wi-Fi network the retry restores the title layout; since download()
        // requires exactly one queued task, the offline attempts queued none.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tryAgain.performClick();
        assertTrue(entry.findViewById(R.id.app_title).isShown());
        download();
        assertEquals(MainActivity.class, AppRunner.follow(entry).getClass());
    }
}
