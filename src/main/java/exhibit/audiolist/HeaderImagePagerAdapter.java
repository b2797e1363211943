/*
 * Pager of header images, one page per image id, each loaded through ImageLoader with an
 * AudioPlayerHandle target from ContentManager. requestTargets maps an image id to its handle, and
 * destroyItem and clearRequests pass handles to ContentManager.recycleFullImage and drop them from
 * the map. Each page is tagged with its clamped index so destroyItem can find its id again, even
 * after setImageIds has shrunk the list.
 */
package exhibit.audiolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.torvatec.museum.us.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.content.ContentManager;
import app.image.AudioPlayerHandle;
import app.museum.ImageLoader;

/**
 * The type Header image pager adapter.
 */
public class HeaderImagePagerAdapter extends PagerAdapter {
    /**
     * Keyed by image id string, so duplicate ids share one entry.
     */
    private Map<String, AudioPlayerHandle> requestTargets;

    private List<String> imageIds = new ArrayList<>();
    private Context context;

    /**
     * Instantiates a new Header image pager adapter.
     *
     * @param context   the context
     * @param imageList the image list
     */
    public HeaderImagePagerAdapter(Context context, List<String> imageList) {
        this.context = context;
        imageIds = new ArrayList<>(imageList);
        requestTargets = new HashMap<>();
    }

    // Clamps the position to the last valid index of the image list.
    private int clampPosition(int position) {
        int clampedPosition = position;
        // Example: with 3 ids, position 5 steps down to 2, and a position already in range is
        // unchanged. With an empty list it returns -1, so callers need at least one id.
        while (clampedPosition >= imageIds.size()) {
            clampedPosition--;
        }

        return clampedPosition;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);

        // The tag was set by instantiateItem as an Integer; the cast unboxes it.
        int index = (int) view.getTag();

        // The list may have shrunk since this page was created, so the stored index is clamped
        // again.
        index = clampPosition(index);

        // Only ids with a stored handle are recycled and removed from the map.
        if (requestTargets.get(imageIds.get(index)) != null) {
            ContentManager contentManager = ContentManager.getInstance();
            contentManager.recycleFullImage(requestTargets.get(imageIds.get(index)));
            requestTargets.remove(imageIds.get(index));
        }
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup layout;

        LayoutInflater inflater = LayoutInflater.from(context);
        layout = (ViewGroup) inflater.inflate(R.layout.header_image, container, false);

        ImageView imageView = layout.findViewById(R.id.image);

        int clampedPosition = clampPosition(position);

        // Reuses the handle stored for this id if there is one; otherwise a new preview holder is
        // obtained for this ImageView.
        AudioPlayerHandle audioPlayerTarget =
                requestTargets.get(imageIds.get(clampedPosition)) == null ?
                        ContentManager.getInstance().obtainPreviewHolder(imageView) :
                        requestTargets.get(imageIds.get(clampedPosition));

        ImageLoader.load(context, imageIds.get(clampedPosition), imageView, R.drawable.content_image_placeholder, audioPlayerTarget);

        // Saved for destroyItem, which has only the view to work from.
        layout.setTag(clampedPosition);
        container.addView(layout);

        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Clear requests.
     */
    public void clearRequests() {
        // Removing through the iterator avoids ConcurrentModificationException; each handle is
        // recycled and the map ends empty.
        Iterator<String> iterator = requestTargets.keySet().iterator();
        while (iterator.hasNext()) {
            String url = iterator.next();
            ContentManager.getInstance().recycleFullImage(requestTargets.get(url));
            iterator.remove();
        }
    }

    /**
     * Sets image ids.
     *
     * @param imageList the image list
     */
    public void setImageIds(List<String> imageList) {
        // With POSITION_NONE every page is rebuilt; requestTargets is not cleared here.
        imageIds = new ArrayList<>(imageList);
        notifyDataSetChanged();
    }
}
