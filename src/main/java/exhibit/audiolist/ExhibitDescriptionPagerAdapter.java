/*
 * Pager with two fixed pages for one exhibit, the description and then the full audio transcript,
 * titled from TAB_TITLES. Each page inflates the same layout, puts the page's text into its
 * description_transcript view, and is added to or removed from the container directly.
 */
package exhibit.audiolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.torvatec.museum.us.R;

import app.exhibition.Exhibit;

/**
 * The type Exhibit description pager adapter.
 */
public class ExhibitDescriptionPagerAdapter extends PagerAdapter {
    /**
     * The order fixes the pages: index 0 is the description and 1 the transcript; getCount follows
     * the array length.
     */
    private static final int[] TAB_TITLES = new int[] {R.string.description,
            R.string.full_audio_transcript};

    private final Exhibit exhibit;
    private final Context context;

    /**
     * Instantiates a new Exhibit description pager adapter.
     *
     * @param context the context
     * @param exhibit the exhibit
     */
    public ExhibitDescriptionPagerAdapter(Context context, Exhibit exhibit) {
        this.exhibit = exhibit;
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
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_exhibit_viewpager,
                container, false);
        TextView descTxt;
        String text;
        // Position 0 shows getDescription. Any other position shows getTranscript in the same view
        // id, and with a count of 2 that position can only be 1.
        if (position == 0) {
            descTxt = layout.findViewById(R.id.description_transcript);
            text = exhibit.getDescription();
        } else {
            descTxt = layout.findViewById(R.id.description_transcript);
            text = exhibit.getTranscript();
        }
        descTxt.setText(text);
        container.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        // The page object is the inflated layout itself, so identity by equals matches what
        // instantiateItem returned.
        return view.equals(object);
    }
}
