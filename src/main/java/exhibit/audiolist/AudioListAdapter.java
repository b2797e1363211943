/*
 * Fills a RecyclerView from one list that mixes date-header entries and exhibit entries, choosing
 * the row layout by each entry's isGroupHeader flag. Exhibit rows show the name and a description
 * built by ContentManager. They dim the picture and show an icon for the selected exhibit, and
 * load a picture through a handle that the adapter records. Tapping a row hides the soft keyboard
 * and opens the exhibit detail, first tracking an analytics event when the find screen is visible.
 * releasePlayerHandles gives every recorded handle back to ContentManager.
 */
package exhibit.audiolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.content.ContentManager;
import app.exhibition.Exhibit;
import app.image.AudioPlayerHandle;
import app.museum.DurationFormatter;
import app.museum.FragmentNav;
import app.museum.ImageLoader;

import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.us.R;

import analytics.AnalyticsTracker;
import analytics.PlaybackEventBus;
import analytics.AnalyticsEvent;
import analytics.SearchMethod;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter responsible for displaying a list of exhibits.
 * Class dependencies: {@link ExhibitViewHolder} - View Holder for list items and {@link DateHeaderViewHolder} - View Holder for date headers in the list
 */
public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions index this list directly, so header entries count toward getItemCount like exhibit
     * entries.
     */
    private List<Exhibit> exhibits;
    /**
     * Collects the handles used by bound rows so releasePlayerHandles can return each one to
     * ContentManager.
     */
    private List<AudioPlayerHandle> playerHandles;
    private Context context;

    /**
     * Constructor
     * @param exhibits data source - list of exhibits
     */
    public AudioListAdapter(List<Exhibit> exhibits, Context context) {
        this.exhibits = exhibits;
        this.playerHandles = new ArrayList<>();
        this.context = context;
    }

    private void onItemClick(Exhibit exhibit, View v) {
        openExhibit(exhibit);
    }

    private void openExhibit(Exhibit exhibit) {
        // The event and the tracking suppression apply only when the exhibit is opened from the
        // find screen; other openings skip both.
        if (FragmentNav.isFindFragmentVisible(context)) {
            // track analytics event
            AnalyticsEvent ev = new AnalyticsEvent();
            ev.getParams().put("ExhibitName", exhibit.getName());
            ev.getParams().put("SearchMethod", SearchMethod.SEARCH_METHOD_KEYWORD.getValue());
            ev.getParams().put("AudioGuideCode", exhibit.getAudioGuideCode());
            AnalyticsTracker.INSTANCE.track(ev);

            PlaybackEventBus.INSTANCE.setViewTrackingSuppressed(true);
        }

        // The context must be a MainActivity, or this cast throws.
        View view = ((MainActivity) context).getCurrentFocus();
        // hide keyboard if shown
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) MuseumApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        FragmentNav.showExhibitDetail(context, exhibit);
    }

    private void bindExhibit(Exhibit exhibit, RecyclerView.ViewHolder viewHolder) {
        ExhibitViewHolder holder = (ExhibitViewHolder) viewHolder;

        holder.titleView.setText(DurationFormatter.format(exhibit.getName()));
        String description = ContentManager.getInstance().describeExhibit(exhibit);
        holder.descriptionView.setText(DurationFormatter.format(description));

        // The selected id must be non-null, since equals is called on it.
        if (ContentManager.getInstance().getSelectedExhibitId().equals(exhibit.getId())) {
            holder.currentExhibitIcon.setVisibility(View.VISIBLE);
            holder.pictureView.setAlpha(0.5f);
        } else {
            holder.currentExhibitIcon.setVisibility(View.GONE);
            holder.pictureView.setAlpha(1.0f);
        }

        // Pictures load only for exhibits with an image URL; the handle bookkeeping below runs
        // only then.
        if (exhibit.getImageUrl() != null) {
            if (!playerHandles.contains(holder.playerHandle)) {
                playerHandles.add(holder.playerHandle);
            }
            // A holder gets its handle on the first bind that has an image; later binds of the
            // recycled holder reuse it and setView re-attaches it to the picture.
            if (holder.playerHandle == null) {
                holder.playerHandle = ContentManager.getInstance().obtainFullImageHolder(holder.pictureView);
                playerHandles.add(holder.playerHandle);
            }
            holder.playerHandle.setView(holder.pictureView);
            ImageLoader.load(MuseumApplication.getContext(), exhibit.getImageUrl(), holder.pictureView, 0, holder.playerHandle);
        }

        // The listener is set again on every bind, so a recycled row opens the exhibit it now
        // shows.
        holder.playerLayout.setOnClickListener(view ->
                onItemClick(exhibit, view)
        );
    }

    /**
     * Getter for item count
     * @return exhibits list size
     */
    @Override
    public int getItemCount() {
        return exhibits.size();
    }

    /**
     * Getter for exhibits list view type
     * @param position - list item position
     * @return view type
     */
    @Override
    public int getItemViewType(int position) {
        if (exhibits.get(position).isGroupHeader()) {
            // Header entries map to type 1 and all others to type 0, the same values
            // onBindViewHolder and onCreateViewHolder switch on.
            return 1;
        }
        return 0;
    }

    /**
     * Binds the data (exhibit) to the view (list item)
     * @param viewHolder - view holder of the list item
     * @param position     - item position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Exhibit exhibit = exhibits.get(position);
        // The holder's own view type decides the cast, so a header entry is never bound as an
        // exhibit row.
        switch (viewHolder.getItemViewType()) {
            case 0:
                bindExhibit(exhibit, viewHolder);
                break;
            case 1:
                DateHeaderViewHolder dateHeaderViewHolder = (DateHeaderViewHolder) viewHolder;
                dateHeaderViewHolder.dateView.setText(DurationFormatter.format(exhibit.getDateHeader()));
                break;
            default:
                Logger.error("Incorrect viewType: %s", viewHolder.getItemViewType());
        }
    }

    /**
     * Creates view holder from layout
     * @param parent   - parent view
     * @param viewType - view type ( 0 - exhibit, 1 - date header)
     * @return viewholder for list item
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        // Type 1 inflates the header card and type 0 the exhibit row layout; other values are
        // logged.
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_card, parent, false);
                viewHolder = new DateHeaderViewHolder(v);
                break;
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.exhibition_details_audio_list_items, parent, false);
                viewHolder = new ExhibitViewHolder(v);
                break;
            default:
                Logger.error("Incorrect viewType: %s", viewType);
                return null;

        }
        return viewHolder;
    }

    public void releasePlayerHandles() {
        // Each recorded handle goes back to ContentManager, then the list is emptied, so a second
        // call returns nothing twice.
        for (AudioPlayerHandle h : this.playerHandles) {
            ContentManager.getInstance().recycleThumbnail(h);
        }
        this.playerHandles.clear();
    }

    /**
     * Exhibit list item view holder getting references to list item views
     */
    public class ExhibitViewHolder extends RecyclerView.ViewHolder {
        FrameLayout playerLayout;
        AudioPlayerHandle playerHandle;
        ImageView pictureView, currentExhibitIcon;
        TextView titleView, descriptionView;

        /**
         * View references are looked up once per inflated row; playerHandle starts null and is
         * filled by bindExhibit.
         */
        ExhibitViewHolder(View v) {
            super(v);
            this.playerLayout = v.findViewById(R.id.exhibit_player_layout);
            this.pictureView = v.findViewById(R.id.exhibit_picture);
            this.playerHandle = null;
            this.titleView = v.findViewById(R.id.exhibit_title);
            this.descriptionView = v.findViewById(R.id.exhibit_description);
            this.currentExhibitIcon = v.findViewById(R.id.current_exhibit);
        }
    }

    /**
     * Date header view holder getting reference to date header TextView
     */
    public class DateHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView dateView;

        DateHeaderViewHolder(View v) {
            super(v);
            this.dateView = v.findViewById(R.id.date_header);
        }
    }

    /**
     * Only the list reference changes; no notify method is called here, so the caller must refresh
     * the view afterwards.
     */
    public void setExhibits(List<Exhibit> filteredExhibits) {
        this.exhibits = filteredExhibits;
    }
}
