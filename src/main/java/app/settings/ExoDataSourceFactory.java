/*
 * Holds an audio URI and a user agent, and hands both to a MediaPlayer so the stream is requested
 * with that User-Agent header. ExoPlayerWrapper.prepare calls it before prepareAsync.
 */
package app.settings;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The exhibit's audio URL, opened with the app's user agent. */
public class ExoDataSourceFactory {
    private final Context context;
    private final String userAgent;
    private final String audioUri;

    public ExoDataSourceFactory(Context context, String userAgent, String audioUri) {
        this.context = context;
        this.userAgent = userAgent;
        this.audioUri = audioUri;
    }

    /**
     * Package-private and throws IOException, which prepare catches and reports as a player error.
     */
    void setDataSource(MediaPlayer player) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", userAgent);
        player.setDataSource(context, Uri.parse(audioUri), headers);
    }
}
