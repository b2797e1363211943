/*
 * Pager of full-size gallery images with two modes. Mode 0 shows one PhotoView page per URL with a
 * progress bar. Any other mode shows a single page whose image resource ImageLoader.getYearImage
 * derives from the mode value. setGalleryData swaps the URLs and mode, and getItemPosition
 * returning POSITION_NONE then makes the pager rebuild every page.
 */
package exhibit.audiolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.torvatec.museum.us.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import app.museum.ImageLoader;

/**
 * The type Gallery pager adapter.
 */
public class GalleryPagerAdapter extends PagerAdapter {
    private List<String> imageUrls;
    private Context context;
    private int mode;
    private LayoutInflater inflater;

    /**
     * Instantiates a new Gallery pager adapter.
     *
     * @param context the context
     * @param urls    the urls
     * @param mode    the mode
     */
    public GalleryPagerAdapter(Context context, List<String> urls, int mode) {
        // The list is copied, so later changes to the caller's list have no effect until
        // setGalleryData.
        imageUrls = new ArrayList<>(urls);
        this.mode = mode;
        this.context = context;
        // The inflater is fetched once and reused for each page.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returning false means this listener consumes no touch, so events continue to the view.
     */
    private static boolean ignoreTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Example: mode 0 with 4 URLs gives 4 pages; mode 3 gives one page whatever the list
        // holds.
        return mode == 0 ? imageUrls.size() : 1;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // With POSITION_NONE, all pages are rebuilt after setGalleryData.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View galleryItemLayout = inflater.inflate(R.layout.image_gallery_item, container, false);

        PhotoView galleryImageView = galleryItemLayout.findViewById(R.id.image_gallery);

        ProgressBar progressBar = galleryItemLayout.findViewById(R.id.progressBar);

        // Mode 0 loads the URL for this position and lets the loader handle the progress bar.
        // Otherwise the resource image is loaded and the progress bar is hidden.
        if (mode == 0) {
            ImageLoader.loadGalleryImage(context, imageUrls.get(position), galleryImageView, progressBar);
        } else {
            int imageId = ImageLoader.getYearImage(context, mode);
            ImageLoader.load(context, imageId, galleryImageView, 0);
            progressBar.setVisibility(View.GONE);
        }
        galleryImageView.setOnTouchListener((View v, MotionEvent event) -> ignoreTouch(v, event));

        container.addView(galleryItemLayout);

        return galleryItemLayout;
    }

    /**
     * Sets gallery data
     *
     * @param urls the urls
     * @param mode the mode
     */
    public void setGalleryData(List<String> urls, int mode) {
        // Copy first, then notify, so the rebuilt pages read the new list and mode.
        imageUrls = new ArrayList<>(urls);
        this.mode = mode;
        notifyDataSetChanged();
    }
}
