/*
 * Shows Tour teasers as cards. onBindViewHolder turns each Tour into ExhibitCardData holding its
 * name, first image and formatted date range. TeaserViewHolder.bind writes that data into the
 * card's views and sets a click that opens NewsDetailFragment for the tour. Each created row is a
 * CardView with a new ExhibitCardView added inside, and the holder finds its views by id within
 * that card. The list is held by reference, so changes to it need a notify call.
 */
package exhibit.audiolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torvatec.museum.us.R;

import java.util.List;

import app.content2.DateRangeFormatter;
import app.exhibit.NewsDetailFragment;
import app.exhibition.ExhibitCardData;
import app.exhibition.Tour;
import app.image.ExhibitCardView;
import logging.Logger;
import app.museum.FragmentNav;
import app.museum.ImageLoader;

/**
 * The type Teaser list adapter.
 */
public class TeaserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Tour> items;
    private Context context;

    /**
     * Instantiates a new Teaser list adapter.
     *
     * @param items   the items
     * @param context the context
     */
    public TeaserListAdapter(List<Tour> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Tour item =items.get(position);
        String name = item.getName();
        // The date range comes from DateRangeFormatter with the tour's start and end dates.
        String dateRange =
                DateRangeFormatter.format(item.getStartDate(), item.getEndDate());
        // Each tour needs at least one image, or get(0) throws IndexOutOfBoundsException.
        String imageUrl = item.getImages().get(0);
        ((TeaserViewHolder) holder).bind(
                new ExhibitCardData(name, imageUrl, "", dateRange, true, 0, 0 ),item);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        CardView v = (CardView) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.exhibition_or_category_content,
                parent,
                false);

        // The added ExhibitCardView supplies the view ids TeaserViewHolder looks up.
        v.addView(new ExhibitCardView(context));

        // The adapter's context is passed on for image loading and navigation.
        return new TeaserViewHolder(v, context);
    }

    /**
     * The type Teaser view holder.
     */
    public class TeaserViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView mainImage;
        private TextView mainText;
        private LinearLayout extraLayout;
        private TextView rightInfo;
        private TextView leftInfo;
        private TextView comingSoonText;

        /**
         * The data from the most recent bind.
         */
        private ExhibitCardData teaser;
        private Context context;

        /**
         * Instantiates a new Teaser view holder.
         *
         * @param view    the view
         * @param context the context
         */
        TeaserViewHolder(View view, Context context) {
            super(view);
            itemView = view;
            mainImage = view.findViewById(R.id.main_pic);
            mainText = view.findViewById(R.id.main_txt);
            extraLayout = view.findViewById(R.id.layoutExtra);
            rightInfo = view.findViewById(R.id.txtRightInfo);
            leftInfo = view.findViewById(R.id.txtLeftInfo);
            comingSoonText = view.findViewById(R.id.txtComingSoon);
            this.context = context;
        }

        /**
         * A ClassCastException from navigation is logged and swallowed, so the tap then has no
         * effect.
         */
        private void openTeaserDetail(Tour item, View view) {
            try {
                FragmentNav.replaceFragment(context, R.id.container, NewsDetailFragment.newInstance(item), "NewsDetailFragment");
            } catch (ClassCastException cce) {
                Logger.logError(cce);
            }
        }

        /**
         * Binds given data to holder UI elements
         *
         * @param data Data to bind
         */
        public void bind(ExhibitCardData data,Tour item) {
            // Runs on each bind; item is the Tour the click opens, kept separate from the display
            // data.
            teaser = data;
            mainText.setText(data.getTitle());
            rightInfo.setText(teaser.getRightInfo());
            leftInfo.setText(teaser.getLeftInfo());

            // A null URL falls back to the data's resource id; otherwise the URL is loaded with
            // the teaser placeholder.
            if (teaser.getImageUrl() == null) {
                mainImage.setImageResource(data.getImageResId());
            } else {
                ImageLoader.load(context, teaser.getImageUrl(), mainImage, R.drawable.teaser_image_placeholder);
            }

            // bind only ever sets this layout visible; it never hides it.
            if (teaser.hasExtra()) {
                extraLayout.setVisibility(View.VISIBLE);
            }

            // Set both ways on each bind, so a recycled holder shows the flag of its current item.
            comingSoonText.setVisibility(teaser.isComingSoon() ? View.VISIBLE : View.GONE);

            // The listener is replaced on every bind, so a recycled holder opens its current tour.
            itemView.setOnClickListener(view -> openTeaserDetail(item, view));
        }
    }
}
