/*
 * Text view that replaces its typeface with one that TypefaceLoader loads from the font name in a
 * string resource.
 */
package com.torvatec.museum.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.torvatec.museum.us.R;

import app.museum.TypefaceLoader;

/** TextView in the app's bold font. */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the only constructor, so the view can be inflated from layouts but not built in
        // code from a context alone.
        setTypeface(TypefaceLoader.loadTypeface(context.getString(R.string.bmw_global_pro_bold), context));
    }
}
