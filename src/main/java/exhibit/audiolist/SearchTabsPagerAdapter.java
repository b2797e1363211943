/*
 * Pager for the three search tabs, exhibit code, map and keyword, where each page is a new
 * ExhibitFinderView built with its position index. Removing a page also passes the container to
 * MuseumApplication.viewWatcher.watch.
 */
package exhibit.audiolist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.us.R;

import app.image.ExhibitFinderView;

/**
 * The type Search tabs pager adapter.
 */
public class SearchTabsPagerAdapter extends PagerAdapter {

    /**
     * The order fixes the index passed to ExhibitFinderView: 0 exhibit code, 1 map, 2 keyword.
     */
    private int[] TAB_TITLES = new int[] {R.string.exhibit_code, R.string.map, R.string.keyword};

    private Context context;

    /**
     * Instantiates a new Search tabs pager adapter.
     *
     * @param context the context
     */
    public SearchTabsPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The container, not the removed page, is passed, and only after the removal.
        MuseumApplication.viewWatcher.watch(container);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TAB_TITLES[position]);
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built on each call; nothing is cached between page creations.
        ExhibitFinderView view = new ExhibitFinderView(context, position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        return view == object;
    }
}
