/*
 * Opens an exhibit's detail screen by tapping texts in the started app, then taps its share
 * button. The check is that a chooser wraps a send intent whose text starts with the exhibit name
 * and hashtag. Its stream must be a content URI naming a non-empty JPEG in the cache's
 * sharingImages folder. The click helper finds a shown text depth-first and climbs to its nearest
 * clickable ancestor.
 */
package com.torvatec.museum;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torvatec.museum.us.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: sharing an exhibit from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareOffersTheCachedImageThroughTheChooser() throws Exception {
        FragmentActivity activity = AppRunner.startApp();
        click(activity.getWindow().getDecorView(), "Museum Collection");
        // The second search is limited to the container, so the tap lands on the exhibit in the
        // opened list.
        click(activity.findViewById(R.id.container), "Six-Cylinder Engine");
        Fragment detail = activity.getSupportFragmentManager().findFragmentByTag("ExhibitDetailFragment");
        View share = detail.getView().findViewById(R.id.share_button);
        share.performClick();
        // Leaves three seconds for the share work to finish before the started chooser is read.
        AppRunner.run(3000);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Six-Cylinder Engine\n#MobilityMuseum"));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName(), uri.getAuthority());
        // The URI's last segment names the file inside the cache's sharingImages folder.
        File file = new File(new File(activity.getCacheDir(), "sharingImages"), uri.getLastPathSegment());
        assertTrue(file.getName(), file.getName().startsWith("exhibit-share-") && file.length() > 0);
        try (InputStream in = new FileInputStream(file)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // The share button is still clickable after sharing.
        assertTrue(share.isClickable());
    }

    /** Taps the clickable view that holds the shown text, and lets the screen settle. */
    private static void click(View root, String text) throws Exception {
        View view = find(root, text);
        // Climbs from the text view to its nearest clickable ancestor, the view that handles the
        // tap.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRunner.run(1500);
    }

    private static View find(View view, String text) {
        // Depth-first, children in index order; only a shown text view whose text has exactly the
        // same characters matches, and null comes back when none does.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
