/*
 * Checks that stopping the main screen leaves the loaded content alone, while restarting it
 * downloads the content again and rebinds the open news detail and the exhibition tabs with the
 * new texts. The test opens a news item through see-all and starts a local HTTP server whose
 * document differs in two titles. It then drives the activity through the stop and restart
 * callbacks and polls the ContentManager until its Content object is replaced. A last restart with
 * no server shows that a failed download keeps the loaded content and the shown header, and that
 * the saved copy in shared preferences is not empty.
 */
package com.torvatec.museum;

import android.app.Instrumentation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpServer;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.us.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import app.content.ContentManager;
import app.exhibition.Content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 14: coming back to the app downloads the content again and the open screens show the new texts. */
@RunWith(RobolectricTestRunner.class)
public class ContentRefreshTest {

    /**
     * Server started by serveChangedContent. It is kept in a field so stop() can shut it down when
     * the test fails early, and it is set to null once the test stops it itself.
     */
    private HttpServer changed;

    @After
    public void stop() {
        // Null when serveChangedContent never ran or the test already stopped the server. stop(0)
        // closes it without waiting for open exchanges.
        if (changed != null) {
            changed.stop(0);
        }
        AppRunner.stopServing();
    }

    /** Serves the sample document with a news title and an exhibition title changed, in place of the stand-in. */
    private void serveChangedContent() throws Exception {
        // The file is read as UTF-8 and the two titles are replaced with their quotes, so only
        // exact JSON string values change. The body is built once, and every request gets the same
        // bytes.
        byte[] body = new String(Files.readAllBytes(Paths.get("stubs/content/content.json")), StandardCharsets.UTF_8)
                .replace("\"Guided night tour\"", "\"Guided night tour with music\"")
                .replace("\"Speed and Light\"", "\"Speed, Light and Sound\"").getBytes(StandardCharsets.UTF_8);
        // AppRunner's serving is stopped before this server binds localhost port 8765 and answers
        // /content.json.
        AppRunner.stopServing();
        // A backlog of 0 lets the system pick the queue length.
        changed = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        changed.createContext("/content.json", exchange -> {
            // Sending the exact body length makes this a fixed-length response rather than a
            // chunked one.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        changed.start();
    }

    @Test
    public void returningToTheAppReloadsContentAndRebindsTheOpenScreens() throws Exception {
        MainActivity main = AppRunner.startApp();
        // The first row of the news list, position 0, is expected to open the guided night tour.
        main.findViewById(R.id.see_all).performClick();
        AppRunner.run(1000);
        RecyclerView news = main.findViewById(R.id.recycler_view);
        news.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRunner.run(1000);
        TextView header = main.findViewById(R.id.news_detail_header_text);
        assertEquals("Guided night tour", header.getText().toString());

        serveChangedContent();
        // The Content object is kept so that a refresh can be detected by identity, not by
        // comparing texts.
        Content before = ContentManager.getInstance().getContent();
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(main);
        android.callActivityOnStop(main);
        AppRunner.run(1000);
        // After pause and stop alone, a second of running must not replace the content. assertSame
        // checks for the very same object.
        assertSame(before, ContentManager.getInstance().getContent());
        android.callActivityOnRestart(main);
        android.callActivityOnStart(main);
        android.callActivityOnResume(main);
        // Polls in 100 ms steps for at most 100 rounds, about ten seconds, until the
        // ContentManager holds a different Content object. The extra second afterwards lets the
        // open screens rebind.
        for (int i = 0; i < 100 && ContentManager.getInstance().getContent() == before; i++) {
            AppRunner.run(100);
        }
        AppRunner.run(1000);
        assertEquals("Guided night tour with music", header.getText().toString());
        List<String> tabs = AppRunner.visibleTexts(main.findViewById(R.id.viewpager));
        // The new title must be present and the old one gone, so a tab list showing both would
        // fail.
        assertTrue(tabs.contains("Speed, Light and Sound") && !tabs.contains("Speed and Light"));

        // The refreshed object is kept and the server is stopped, so the download on the next
        // restart fails.
        Content loaded = ContentManager.getInstance().getContent();
        changed.stop(0);
        changed = null;
        android.callActivityOnPause(main);
        android.callActivityOnStop(main);
        android.callActivityOnRestart(main);
        android.callActivityOnStart(main);
        android.callActivityOnResume(main);
        AppRunner.run(3000);
        // Getting the same object and the same header back after the failed download shows the
        // loaded content is kept.
        assertSame(loaded, ContentManager.getInstance().getContent());
        assertEquals("Guided night tour with music", header.getText().toString());
        assertFalse(main.getSharedPreferences("SavedContent", 0).getString("SavedContent", "").isEmpty());
    }
}
