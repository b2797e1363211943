/*
 * Builds the consent screen with Robolectric and checks both of its answers. The first test taps
 * each clickable span in the body and pairs the span's text with the message of the dialog it
 * opens. It then accepts, and expects Accepted = true in the DATA PRIVACY preferences,
 * MainActivity started and the screen finishing. The second test declines and expects the screen
 * to finish with nothing started and no Accepted key written.
 */
package com.torvatec.museum.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.torvatec.museum.us.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the consent screen, started directly since this build's Environment never asks for consent. */
@RunWith(RobolectricTestRunner.class)
public class DataPrivacyActivityTest {

    /**
     * Mode 0 is MODE_PRIVATE; these checks read the same file name and key the activity writes.
     */
    private static SharedPreferences consent(DataPrivacyActivity activity) {
        return activity.getSharedPreferences("DATA PRIVACY", 0);
    }

    @Test
    public void linksOpenTermsAndPrivacyDialogsAndAcceptStoresConsentAndOpensMain() {
        DataPrivacyActivity activity = Robolectric.buildActivity(DataPrivacyActivity.class).setup().get();
        TextView body = activity.findViewById(R.id.data_privacy_body);
        Spanned text = (Spanned) body.getText();
        List<String> shown = new ArrayList<>();
        // Each span click opens a dialog, and the latest dialog is the one just opened, so each
        // entry reads "link text: message"; the expected list puts Terms of Use before Privacy
        // Policy.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(body);
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            shown.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)) + ": " + message.getText());
        }
        assertEquals(Arrays.asList("Terms of Use: " + activity.getString(R.string.more_body_terms_of_use),
                "Privacy Policy: " + activity.getString(R.string.china_body_privacy_policy)), shown);

        activity.findViewById(R.id.accept_button).performClick();
        assertTrue(consent(activity).getBoolean("Accepted", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineClosesWithoutConsent() {
        DataPrivacyActivity activity = Robolectric.buildActivity(DataPrivacyActivity.class).setup().get();
        activity.findViewById(R.id.reject_button).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // contains rather than getBoolean, so declining must not write the key at all, not even as
        // false.
        assertFalse(consent(activity).contains("Accepted"));
    }
}
