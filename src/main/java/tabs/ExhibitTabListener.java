package tabs;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.exhibition.Exhibit;

/** Switches an exhibit's description pager to the selected tab. */
public class ExhibitTabListener extends TabLayout.ViewPagerOnTabSelectedListener {

    private Exhibit exhibit;

    public ExhibitTabListener(ViewPager viewPager) {
        super(viewPager);
    }

    public void setExhibit(Exhibit exhibit) {
        this.exhibit = exhibit;
    }
}
