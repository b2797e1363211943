/*
 * Pager that turns each Tour into an ExhibitHeaderView page showing its name and first image, and
 * tapping a page opens NewsDetailFragment for that tour in R.id.container. destroyItem hands the
 * header view's image target back to ContentManager before removing the page. setNewsItems copies
 * the new list, and POSITION_NONE makes the pager rebuild all pages.
 */
package exhibit.audiolist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.torvatec.museum.us.R;

import java.util.ArrayList;
import java.util.List;

import app.content.ContentManager;
import app.exhibit.NewsDetailFragment;
import app.exhibition.ExhibitCardData;
import app.exhibition.Tour;
import app.image.ExhibitHeaderView;
import app.museum.FragmentNav;

/**
 * The type News pager adapter.
 */
public class NewsPagerAdapter extends PagerAdapter {

    private Context context;
    private List<Tour> newsItems;

    /**
     * Instantiates a new News pager adapter.
     *
     * @param context  the context
     * @param itemList the item list
     */
    public NewsPagerAdapter(Context context, List<Tour> itemList) {
        this.context = context;
        // Copied, so the pager changes only through setNewsItems.
        newsItems = new ArrayList<>(itemList);
    }

    private void openNewsDetail(Tour item, View view) {
        FragmentNav.replaceFragment(context, R.id.container, NewsDetailFragment.newInstance(item),
                "NewsDetailFragment");
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem only creates ExhibitHeaderView pages, so each of them has its target
        // recycled here.
        if (object instanceof ExhibitHeaderView) {
            ExhibitHeaderView view = (ExhibitHeaderView) object;
            ContentManager contentManager = ContentManager.getInstance();
            contentManager.recycleFullImage(view.getTarget());
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return newsItems.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ExhibitHeaderView exhibitHeaderView = new ExhibitHeaderView(context);
        Tour item = newsItems.get(position);
        String title = item.getName();
        // Each tour needs at least one image; get(0) on an empty list throws
        // IndexOutOfBoundsException.
        String imageUrl = item.getImages().get(0);
        ExhibitCardData data =
                new ExhibitCardData(title, imageUrl, "", "", true, 0, 0);
        exhibitHeaderView.setData(data);
        // The lambda captures this page's tour, so each page opens its own item.
        exhibitHeaderView.setOnClickListener(view -> openNewsDetail(item, view));
        container.addView(exhibitHeaderView);

        return exhibitHeaderView;
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Replaces the news items and refreshes the pager
     *
     * @param list New data to display
     */
    public void setNewsItems(List<Tour> list) {
        newsItems = new ArrayList<>(list);
        notifyDataSetChanged();
    }
}
