/*
 * Drives a RecyclerView of exhibit cards and date entries built from ExhibitCardData, where
 * getType picks the row kind. Types 0 and 1 become CardViews holding an ExhibitCardView, and type
 * 2 becomes a date row with one TextView per title character plus an optional image. Each row's
 * click listener captures its view type at creation and opens ExhibitionDetailFragment in
 * R.id.container with that level and the row's id. Card rows take the id from the card's bound
 * data; date rows take it from the tag set while binding. The adapter keeps its own copy of the
 * list and drops it, with the context, when detached.
 */
package exhibit.audiolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torvatec.museum.us.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.content.ContentManager;
import app.exhibit.ExhibitionDetailFragment;
import app.exhibition.ExhibitCardData;
import app.image.AudioPlayerHandle;
import app.image.ExhibitCardView;
import app.museum.DurationFormatter;
import app.museum.FragmentNav;
import app.museum.ImageLoader;

/**
 * The type Exhibition list adapter.
 */
public class ExhibitionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ExhibitCardData> items;

    /**
     * Instantiates a new Exhibition list adapter.
     *
     * @param context the context
     * @param items   the items
     */
    public ExhibitionListAdapter(Context context, List<ExhibitCardData> items) {
        // Copying means the caller's list is not changed by later edits here, including the clear
        // on detach.
        this.items = new ArrayList<>(items);
        this.context = context;
    }

    /**
     * level is the view type captured in onCreateViewHolder. Other levels read the id from the
     * ExhibitCardView added as the CardView's first child, and level 2 reads the Long tag set by
     * bindDateItem. Example: a date row tagged 42 opens newInstance(2, 42).
     */
    private void openExhibitionDetails(int level, View v) {
        ExhibitionDetailFragment detailFragment;
        long id;
        if (level != 2) {
            ExhibitCardView view = (ExhibitCardView) ((CardView) v).getChildAt(0);
            ExhibitCardData data = view.getCardObject();
            id = data.getId();
            detailFragment = ExhibitionDetailFragment.newInstance(level, id);
        } else {
            id = (Long) v.getTag();
            detailFragment = ExhibitionDetailFragment.newInstance(level, id);
        }

        FragmentNav.replaceFragment(context, R.id.container, detailFragment,
                "ExhibitionDetailsFragment");
    }

    /**
     * One listener is set per created view and reads its data at click time, so a recycled holder
     * opens the item it currently shows.
     */
    private void bindItemClick(View itemView, int level) {
        itemView.setOnClickListener(v -> openExhibitionDetails(level, v));
    }

    /**
     * The title needs at least four characters, because characters 0 to 3 are always read.
     * Example: "1920s" fills 1, 9, 2, 0, s, while "1920" clears the fifth digit.
     */
    private void bindDateItem(RecyclerView.ViewHolder holder, int position) {
        DateViewHolder dateViewHolder=(DateViewHolder)holder;
        String dateText = items.get(position).getTitle();
        dateViewHolder.digitOne.setText(String.valueOf(dateText.charAt(0)));
        dateViewHolder.digitTwo.setText(String.valueOf(dateText.charAt(1)));
        dateViewHolder.digitThree.setText(String.valueOf(dateText.charAt(2)));
        dateViewHolder.digitFour.setText(String.valueOf(dateText.charAt(3)));

        if (dateText.length() > 4){
            dateViewHolder.digitFive.setText(String.valueOf(dateText.charAt(4)));
        } else{
            dateViewHolder.digitFive.setText("");
        }
        // The sixth digit is written only when the default locale's display language is Deutsch.
        // In that case a title containing "+" or of five characters or fewer clears it; in other
        // locales its text is not touched.
        if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("Deutsch")) {
            if (!dateText.contains("+") && dateText.length() > 5) {
                dateViewHolder.digitSix.setText(String.valueOf(dateText.charAt(5)));
            } else {
                dateViewHolder.digitSix.setText("");
            }
        }
        // All six views are collected so one loop can apply the margin shift to each.
        List<TextView> textViews = new ArrayList<>();
        textViews.add(dateViewHolder.digitOne);
        textViews.add(dateViewHolder.digitTwo);
        textViews.add(dateViewHolder.digitThree);
        textViews.add(dateViewHolder.digitFour);
        textViews.add(dateViewHolder.digitFive);
        textViews.add(dateViewHolder.digitSix);
        for (TextView textView : textViews) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            // Twelve pixels are subtracted from the layout's margin on a holder's first bind only,
            // so a holder bound again keeps its digits in place.
            if (!dateViewHolder.marginsShifted) {
                params.topMargin = params.topMargin - 12;
            }

            textView.setLayoutParams(params);
        }
        // Set after the loop, so all six views are shifted in the same bind before the holder is
        // marked.
        dateViewHolder.marginsShifted = true;
        // -1 means no image, so no load is started.
        if (items.get(position).getImageResId() != -1) {
            // The constructor already obtains a handle; this covers a holder whose handle is null.
            if (dateViewHolder.carImageTarget == null) {
                ContentManager contentManager = ContentManager.getInstance();

                dateViewHolder.carImageTarget =
                        contentManager.obtainThumbnailHolder(dateViewHolder.dateCar);
            }

            // The handle is pointed at this holder's ImageView before the load starts.
            dateViewHolder.carImageTarget.setView(dateViewHolder.dateCar);
            ImageLoader.load(holder.itemView.getContext(),
                    items.get(position).getImageResId(), dateViewHolder.dateCar,
                    R.drawable.content_image_placeholder, dateViewHolder.carImageTarget);
        }

        // openExhibitionDetails reads this tag back as a Long for level 2 rows.
        dateViewHolder.itemView.setTag(items.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type returned here is what onCreateViewHolder receives, so it also decides the
        // layout.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemType = items.get(position).getType();

        ExhibitCardView exhibitCardView;

        // Type 0 binds the card as is. Type 1 first runs the title through DurationFormatter and
        // stores the result back in the item. Any other type is a date row handled by
        // bindDateItem, which sets no card data.
        if (itemType == 0) {
            exhibitCardView = (ExhibitCardView) ((CardView) holder.itemView).getChildAt(0);
        } else if (itemType == 1) {
            exhibitCardView = (ExhibitCardView) ((CardView) holder.itemView).getChildAt(0);
            items.get(position).setTitle(DurationFormatter.format(
                    items.get(position).getTitle()));
        } else {
            bindDateItem(holder, position);
            return;
        }
        exhibitCardView.setData(items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 2 uses dates_content and DateViewHolder. Every other type gets a card layout
        // whose child 0 must be the ExhibitCardView added below, because binding and clicks read
        // it from there.
        if (viewType == 2) {
            CardView view = (CardView) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.dates_content,
                    parent,
                    false);
            bindItemClick(view, viewType);
            return new DateViewHolder(view);
        }

        CardView view = (CardView) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.exhibition_or_category_content,
                parent,
                false);

        view.addView(new ExhibitCardView(context));
        bindItemClick(view, viewType);

        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed to create
        // one.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        items.clear();
        items = null;
        context = null;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * ViewHolder of list item
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {
        TextView digitOne;
        TextView digitTwo;
        TextView digitThree;
        TextView digitFour;
        TextView digitFive;
        TextView digitSix;
        /**
         * Image target passed to ImageLoader for the date image; it is re-pointed at dateCar on
         * each bind.
         */
        AudioPlayerHandle carImageTarget;
        /**
         * False until the first bind shifts the digit margins, then stays true for the life of the
         * holder.
         */
        boolean marginsShifted;

        final ImageView dateCar;
        /**
         * Constructor
         *
         * @param itemView View
         */
        public DateViewHolder(View itemView) {
            super(itemView);
            digitOne = itemView.findViewById(R.id.digitOne);
            digitTwo = itemView.findViewById(R.id.digitTwo);
            digitThree = itemView.findViewById(R.id.digitThree);
            digitFour = itemView.findViewById(R.id.digitFour);
            digitFive = itemView.findViewById(R.id.digitFive);
            digitSix = itemView.findViewById(R.id.digitSix);
            dateCar = itemView.findViewById(R.id.date_car);
            // A handle is obtained once per holder and reused across binds.
            carImageTarget = ContentManager.getInstance().obtainThumbnailHolder(dateCar);
        }
    }
}
