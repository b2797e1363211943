package app.museum;

import android.content.Context;
import android.graphics.Typeface;

/** Loads a font from the app's assets by its path there. */
public class TypefaceLoader {

    public static Typeface loadTypeface(String path, Context context) {
        return Typeface.createFromAsset(context.getAssets(), path);
    }
}
