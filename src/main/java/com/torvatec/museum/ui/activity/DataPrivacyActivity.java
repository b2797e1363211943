/*
 * Shows the privacy and terms disclaimer with tappable links and records the user's answer.
 * onCreate inflates the binding, renders the HTML string through setLinkedText and wires both
 * buttons. Accepting stores Accepted=true in the DATA PRIVACY preferences, opens MainActivity and
 * closes this screen; declining only closes it. Each link in the text is swapped for a
 * PrivacyLinkSpan, so a tap shows the linked text in a dialog instead of following the URL.
 */
package com.torvatec.museum.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import app.ui.privacy.ActivityDataPrivacyBinding;

import com.torvatec.museum.us.R;

import kotlin.jvm.internal.Intrinsics;

import lifecycle.BusManager;

public final class DataPrivacyActivity extends Activity {
    public static final Companion Companion = new Companion();
    /**
     * Assigned once in onCreate; every later read checks it for null and throws an
     * uninitialized-property error if it is missing.
     */
    private ActivityDataPrivacyBinding binding;

    private final void acceptAndContinue() {
        // EntryActivity reads this same file and key to decide whether to show this screen again;
        // apply updates the in-memory value at once and writes to disk in the background.
        getSharedPreferences("DATA PRIVACY", MODE_PRIVATE).edit().putBoolean("Accepted", true).apply();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    private static final void onAcceptClick(DataPrivacyActivity dataPrivacyActivity, View view) {
        Intrinsics.checkNotNullParameter(dataPrivacyActivity, "this$0");
        dataPrivacyActivity.acceptAndContinue();
    }

    private static final void onDeclineClick(DataPrivacyActivity dataPrivacyActivity, View view) {
        Intrinsics.checkNotNullParameter(dataPrivacyActivity, "this$0");
        // Nothing is stored on decline, so the consent screen comes back on the next launch
        // whenever EntryActivity requires consent.
        dataPrivacyActivity.finishActivity();
    }

    private final void finishActivity() {
        finish();
    }

    protected final void replaceLinkSpan(SpannableStringBuilder spannableStringBuilder, URLSpan urlSpan) {
        Intrinsics.checkNotNullParameter(spannableStringBuilder, "strBuilder");
        // Start, end and flags are read before removeSpan, because after removal they are no
        // longer available for this span.
        int spanStart = spannableStringBuilder.getSpanStart(urlSpan);
        int spanEnd = spannableStringBuilder.getSpanEnd(urlSpan);
        // The new span covers exactly the range, with the same flags, as the URLSpan it replaces;
        // removing the original leaves only this span to handle the tap.
        spannableStringBuilder.setSpan(new PrivacyLinkSpan(urlSpan, this), spanStart, spanEnd, spannableStringBuilder.getSpanFlags(urlSpan));
        spannableStringBuilder.removeSpan(urlSpan);
    }

    protected final void setLinkedText(TextView textView, String html) {
        Intrinsics.checkNotNullParameter(textView, "text");
        // getSpans returns a new array, so spans can be replaced while looping over it.
        Spanned fromHtml = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        Intrinsics.checkNotNullExpressionValue(fromHtml, "fromHtml(html, 0)");
        // Spanned has no setSpan, so the text is copied into a SpannableStringBuilder, where spans
        // can be swapped.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fromHtml);
        URLSpan[] spans = spannableStringBuilder.getSpans(0, fromHtml.length(), URLSpan.class);
        Intrinsics.checkNotNullExpressionValue(spans, "strBuilder.getSpans(0, sequence.length, URLSpan::class.java)");
        for (URLSpan urlSpan : spans) {
            replaceLinkSpan(spannableStringBuilder, urlSpan);
        }
        textView.setText(spannableStringBuilder);
        // LinkMovementMethod routes taps on the text to its ClickableSpans; without it the
        // replaced links would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityDataPrivacyBinding inflate = ActivityDataPrivacyBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(layoutInflater)");
        this.binding = inflate;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        setContentView(inflate.getRoot());
        ActivityDataPrivacyBinding activityDataPrivacyBinding = this.binding;
        if (activityDataPrivacyBinding != null) {
            activityDataPrivacyBinding.dataPrivacyBody.setLinksClickable(true);
            String disclaimer = getString(R.string.china_terms_of_use_and_privacy_policy_disclaimer_with_links);
            Intrinsics.checkNotNullExpressionValue(disclaimer, "getString(R.string.china_terms_of_use_and_privacy_policy_disclaimer_with_links)");
            ActivityDataPrivacyBinding activityDataPrivacyBinding2 = this.binding;
            if (activityDataPrivacyBinding2 != null) {
                TextView textView = activityDataPrivacyBinding2.dataPrivacyBody;
                Intrinsics.checkNotNullExpressionValue(textView, "binding.dataPrivacyBody");
                setLinkedText(textView, disclaimer);
                ActivityDataPrivacyBinding activityDataPrivacyBinding3 = this.binding;
                if (activityDataPrivacyBinding3 != null) {
                    activityDataPrivacyBinding3.acceptButton.setOnClickListener(view -> onAcceptClick(this, view));
                    ActivityDataPrivacyBinding activityDataPrivacyBinding4 = this.binding;
                    if (activityDataPrivacyBinding4 != null) {
                        activityDataPrivacyBinding4.rejectButton.setOnClickListener(view -> onDeclineClick(this, view));
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (BusManager.getInstance().isEnabled()) {
            BusManager.getInstance().register(this);
        }
    }

    @Override
    protected void onStop() {
        // Mirrors onStart: when the bus is disabled, neither register nor unregister is called.
        if (BusManager.getInstance().isEnabled()) {
            BusManager.getInstance().unregister();
        }
        super.onStop();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
