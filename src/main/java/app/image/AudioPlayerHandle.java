/*
 * Acts as a reusable Glide target that draws each load state into whichever ImageView it currently
 * holds. ImageLoader.load points it at a view with setView before each request. reset drops the
 * view so that later callbacks draw nothing. On success the drawable is also stored as a tag on
 * the view, keyed by the view's own id.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/** Pooled Glide target: shows a request's images in its view and tags a loaded view under its id. */
public class AudioPlayerHandle extends CustomTarget<Drawable> {

    private ImageView view;

    public AudioPlayerHandle(ImageView view) {
        this.view = view;
    }

    public void setView(ImageView view) {
        this.view = view;
    }

    public void reset() {
        this.view = null;
    }

    /**
     * Null-checked because reset may clear the view while a request is still running.
     */
    private void show(Drawable drawable) {
        if (view != null) {
            view.setImageDrawable(drawable);
        }
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        show(placeholder);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        show(errorDrawable);
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        show(resource);
        if (view != null) {
            // Keeps the loaded drawable on the view under its id, so it can be read back with
            // getTag(view.getId()).
            view.setTag(view.getId(), resource);
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        show(placeholder);
    }
}
