/*
 * Clickable span that replaces a link in the data privacy text: a tap shows the matching
 * privacy-policy or terms-of-use text in an alert dialog with an OK button instead of opening the
 * URL.
 */
package com.torvatec.museum.ui.activity;

import android.content.DialogInterface;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.torvatec.museum.us.R;

import kotlin.jvm.internal.Intrinsics;

public final class PrivacyLinkSpan extends ClickableSpan {
    /**
     * The original URLSpan, kept only so onClick can read its URL.
     */
    final URLSpan span;
    final DataPrivacyActivity activity;

    PrivacyLinkSpan(URLSpan urlSpan, DataPrivacyActivity dataPrivacyActivity) {
        this.span = urlSpan;
        this.activity = dataPrivacyActivity;
    }

    /**
     * Intentionally empty; an AlertDialog closes on its own when its positive button is pressed.
     */
    private static final void onDialogOk(DialogInterface dialogInterface, int i) {
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        String message = null;
        // Only these two URLs map to text. Any other URL leaves message null, so the dialog has
        // only the OK button.
        if (Intrinsics.areEqual(this.span == null ? null : this.span.getURL(), "mus-info:data-privacy")) {
            message = this.activity.getString(R.string.china_body_privacy_policy);
        } else if (Intrinsics.areEqual(this.span == null ? null : this.span.getURL(), "mus-info:terms-of-use")) {
            message = this.activity.getString(R.string.more_body_terms_of_use);
        }
        new AlertDialog.Builder(this.activity).setMessage(message).setPositiveButton(R.string.common_ok, (dialogInterface, i) -> onDialogOk(dialogInterface, i)).show();
    }
}
