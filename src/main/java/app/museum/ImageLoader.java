/*
 * Wraps the Glide requests used for list and gallery images. Both load methods use the placeholder
 * as the error image too. The second one sends the result through an AudioPlayerHandle after
 * pointing that handle at the view. loadGalleryImage hides the progress bar when a load ends,
 * whether it fails or succeeds.
 */
package app.museum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torvatec.museum.us.R;

import app.image.AudioPlayerHandle;

/** Loads images through Glide, from a URL or a bundled drawable, with the caller's placeholder. */
public class ImageLoader {

    public static void load(Context context, Object model, ImageView view, int placeholder) {
        // The model may be a URL string or a drawable id, since Glide accepts both; the
        // placeholder shows while loading and replaces a failed image.
        Glide.with(context).load(model).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void load(Context context, Object model, ImageView view, int placeholder, AudioPlayerHandle holder) {
        // Set before into, because Glide can call the target's onLoadStarted right away and the
        // handle draws into whatever view it holds.
        holder.setView(view);
        Glide.with(context).load(model).placeholder(placeholder).error(placeholder).into(holder);
    }

    public static void loadGalleryImage(Context context, String url, ImageView view, ProgressBar progressBar) {
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false lets Glide go on with its normal handling, so the view still
                // gets the failure result.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false leaves display to Glide, so the image is still set on the view.
                return false;
            }
        }).into(view);
    }

    /**
     * Every year gets the same content placeholder drawable.
     */
    public static int getYearImage(Context context, int year) {
        return R.drawable.content_image_placeholder;
    }
}
