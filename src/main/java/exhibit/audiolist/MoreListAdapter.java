/*
 * Lists MoreItem rows in a RecyclerView, with the item's type choosing layout and binding. Type 0
 * is a header with uppercased text, types 1 and 2 use the parent row layout, type 2 also shows
 * right-hand text, and clickable type 1 rows open MoreDetailFragment. Opening an item first
 * increments the open count on the MoreFragment found in the hosting MainActivity, then replaces
 * reveal_more_fragment. The list is held by reference, not copied.
 */
package exhibit.audiolist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.ui.fragment.MoreFragment;
import com.torvatec.museum.us.R;

import java.util.List;
import java.util.Locale;

import app.exhibit.MoreDetailFragment;
import app.exhibition.MoreItem;
import app.museum.FragmentNav;

/**
 * The type More list adapter.
 */
public class MoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<MoreItem> items;

    /**
     * Instantiates a new More list adapter.
     *
     * @param activity the activity
     * @param items    the items
     */
    public MoreListAdapter(Activity activity, List<MoreItem> items) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * The activity must be a MainActivity with a MoreFragment at R.id.fragment_more, or the cast
     * or the incrementOpenCount call fails. The count is incremented before the fragment is
     * replaced.
     */
    private void openMoreItem(MoreItem moreItem, View view) {
        MoreFragment moreFragment = (MoreFragment) ((MainActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_more);
        moreFragment.incrementOpenCount();
        FragmentNav.replaceFragment(activity, R.id.reveal_more_fragment, MoreDetailFragment.newInstance(moreItem), "CollapsingToolbarFragment");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MoreItem more = items.get(position);
        MoreViewHolder moreViewHolder = (MoreViewHolder) holder;

        String itemText = more.getText();
        // Only type 0 text is uppercased, using the default locale's case rules.
        String modifiedText =
                more.getType() == 0 ? itemText.toUpperCase(Locale.getDefault()) : itemText;

        moreViewHolder.itemText.setText(modifiedText);
        // Only type 2 rows set the right-hand text; other rows do not touch it.
        if (more.getType() == 2) {
            moreViewHolder.rightText.setText(more.getRightText());
        }
        // Only clickable type 1 rows get a click listener; other type 1 rows lose a recycled one.
        if (more.getType() == 1 && more.clickable) {
            moreViewHolder.itemCard.setOnClickListener(view -> openMoreItem(more, view));
        } else if (more.getType() == 1) {
            moreViewHolder.itemCard.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View v;
        LayoutInflater inflater;
        int layoutRes;
        // Any type other than 1 or 2, including 0, gets the header layout; both layouts feed
        // MoreViewHolder, which looks up the same ids in either.
        if (viewType != 1 && viewType != 2) {
            layoutRes = R.layout.more_row_header;
            inflater = LayoutInflater.from(parent.getContext());
        } else {
            layoutRes = R.layout.more_row_parent;
            inflater = LayoutInflater.from(parent.getContext());
        }
        v = inflater.inflate(layoutRes, parent, false);

        return new MoreViewHolder(v);
    }

    /**
     * The type More view holder.
     */
    public class MoreViewHolder extends RecyclerView.ViewHolder {
        final TextView itemText;
        final TextView rightText;
        final CardView itemCard;
        final View headerView;
        final View dividerView;

        /**
         * Instantiates a new More view holder.
         *
         * @param view the view
         */
        public MoreViewHolder(View view) {
            super(view);

            // findViewById returns null for an id the inflated layout does not contain.
            itemText = view.findViewById(R.id.more_item_text);
            rightText = view.findViewById(R.id.more_item_right_text);
            itemCard = view.findViewById(R.id.more_item);
            headerView = view.findViewById(R.id.header_view);
            dividerView = view.findViewById(R.id.more_item_divider);
        }
    }
}
