/*
 * Pager for the three main tabs, locations, categories and dates, titled from TAB_TITLES. Each
 * page is a new ExhibitGroupView given its position index, so what a page shows depends on that
 * index; pages are added and removed directly.
 */
package exhibit.audiolist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.torvatec.museum.us.R;

import app.image.ExhibitGroupView;

/**
 * The type Main tab pager adapter.
 */
public class MainTabPagerAdapter extends PagerAdapter{

    /**
     * The order fixes the index passed to ExhibitGroupView: 0 locations, 1 categories, 2 dates.
     */
    private int[] TAB_TITLES = new int[] {R.string.tab_locations, R.string.tab_categories, R.string.tab_dates };

    private Context context;

    /**
     * Instantiates a new Main tab pager adapter.
     *
     * @param context the context
     */
    public MainTabPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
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
        ExhibitGroupView view = new ExhibitGroupView(context,position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        // The page object is the view itself.
        return view == object;
    }
}
