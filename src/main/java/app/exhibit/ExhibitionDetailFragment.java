/*
 * Shows a header and a list of exhibits for one grouping, chosen by the VIEW_TYPE argument: 0 for
 * a section, 1 for a tag and 2 for a year. onCreateView reads the arguments, binds the views and
 * calls updateContent(null). Each ContentLoadedEvent received through the event bus reruns the
 * same path. updateContent calls the loader for the view type, which fills the header and toolbar
 * texts and returns the exhibits, then builds a new AudioListAdapter, registers it with
 * MainActivity and sets it on the list. When the section or tag is not found, or a year has no
 * exhibits, the loader collapses the player, leaves the screen and returns an empty list.
 */
package app.exhibit;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.ui.activity.ImageGalleryActivity;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.us.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.content.ContentManager;
import app.content2.DateRangeFormatter;
import app.exhibition.Exhibit;
import app.exhibition.Exhibition;
import app.exhibition.Tag;
import app.image.AudioPlayerHandle;
import app.image.DividerDecoration;
import app.museum.DurationFormatter;
import app.museum.FragmentNav;
import app.museum.ImageLoader;
import app.museum.TypefaceLoader;
import app.ui.toolbar.ToolbarHelper;
import org.greenrobot.eventbus.Subscribe;
import events.ContentLoadedEvent;
import exhibit.audiolist.AudioListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionDetailFragment extends Fragment {
    private TextView toolbarTitle;
    private TextView headerText;
    /**
     * 0 for a section, 1 for a tag, 2 for a year. Any other value runs no loader and leaves the
     * list empty.
     */
    private int viewType;
    private Long exhibitionId;
    private ImageView headerImage;
    private TextView descriptionText;
    private TextView typeText;
    private TextView datesText;
    private CollapsingToolbarLayout collapsingToolbar;
    private LinearLayout additionalInfoLayout;
    private RecyclerView audioList;
    private AudioPlayerHandle imageOptions;
    /**
     * Replaced on every updateContent. The old adapter's player handles are released first there
     * and in onDestroyView.
     */
    RecyclerView.Adapter<RecyclerView.ViewHolder> audioAdapter;

    /**
     * Written by the loaders, and usually ends up as the DurationFormatter version of the header
     * text.
     */
    private String headerTitle;
    private String subtitle;

    private boolean registered;

    private void onHeaderClicked(View view) {
        openHeaderImageGallery();
    }

    /**
     * filterId is read as a section id, a tag id or a year, depending on type.
     */
    public static ExhibitionDetailFragment newInstance(int type, long filterId) {
        Bundle args = new Bundle();
        args.putInt("com.torvatec.museum.ui.fragment.VIEW_TYPE", type);
        args.putLong("com.torvatec.museum.ui.fragment.EXHIBITION_ID", filterId);
        ExhibitionDetailFragment fragment = new ExhibitionDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The gallery opens only when the header image has a tag stored under its own id. It always
     * starts at image 0.
     */
    private void openHeaderImageGallery() {
        if (headerImage.getTag(headerImage.getId()) != null) {
            Intent galleryIntent = new Intent(getActivity(), ImageGalleryActivity.class);
            galleryIntent.putExtra("com.torvatec.museum.gallery.image.selected", 0);

            // Example: viewType 2 gives CONTENT_DATE, 0 gives CONTENT_SECTION, and 1 or any other
            // value gives CONTENT_TAG.
            int galleryType = (viewType == 2) ? ImageGalleryActivity.CONTENT_DATE :
                    ((viewType == 0) ? ImageGalleryActivity.CONTENT_SECTION :
                            ImageGalleryActivity.CONTENT_TAG);

            galleryIntent.putExtra("com.torvatec.museum.gallery.image.type", galleryType);
            galleryIntent.putExtra("com.torvatec.museum.gallery.image.system.id", exhibitionId);
            startActivity(galleryIntent);
        }
    }

    /**
     * The header shows the raw tag name and the toolbar shows the formatted one. The description
     * and additional info are hidden, and the exhibits come from the tag's id used as a category.
     */
    private List<Exhibit> loadTagContent(ContentManager contentManager,
                                                                MainActivity activity) {
        //Hides the description text.
        descriptionText.setVisibility(View.GONE);

        Tag tag = ContentManager.getInstance().findTag(exhibitionId);
        if (tag != null) {
            subtitle = tag.getName();
            headerTitle = subtitle;

            headerText.setText(subtitle);
            headerTitle = DurationFormatter.format(subtitle);
            toolbarTitle.setText(headerTitle);
            toolbarTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            toolbarTitle.setSingleLine(true);
            toolbarTitle.setMarqueeRepeatLimit(-1);
            toolbarTitle.setSelected(true);

            ImageLoader.load(getContext(), tag.getImage(), headerImage, R.drawable.content_image_placeholder,
                    imageOptions);

            additionalInfoLayout.setVisibility(View.GONE);

            return contentManager.getExhibitsByCategory(tag.getId());
        } else {
            // An unknown tag collapses the player and goes back. The empty list still becomes the
            // new adapter.
            activity.collapsePanel();
            activity.onBackPressed();

            return new ArrayList<>();
        }
    }

    /**
     * exhibitionId is used as a year: it selects the header image resource, the title text and the
     * exhibit list.
     */
    private List<Exhibit> loadYearContent(ContentManager contentManager, MainActivity activity) {
        String headerTitleFormat;
        int resource = ImageLoader.getYearImage(getContext(), exhibitionId.intValue());
        ImageLoader.load(getContext(), resource, headerImage, 0, imageOptions);

        subtitle = exhibitionId.toString();
        Resources resources = getResources();
        // A year string that equals the dates2010 resource uses its own header format. Any other
        // year uses the general dates format. Either way the year is put into the format.
        headerTitleFormat = exhibitionId.toString().equals(resources.getString(R.string.dates2010)) ? resources.getString(R.string.dates2010HeaderTitle) :
                resources.getString(R.string.datesHeaderTitle);
        subtitle = String.format(headerTitleFormat, exhibitionId.toString());
        headerTitle = DurationFormatter.format(subtitle);

        headerText.setText(headerTitle);
        toolbarTitle.setText(headerTitle);
        additionalInfoLayout.setVisibility(View.GONE);

        List<Exhibit> exhibits = contentManager.getNearbyExhibits(exhibitionId);
        // With no exhibits for the year the player collapses and handleBack runs, but the empty
        // list is still returned and shown.
        if (exhibits.isEmpty()) {
            activity.collapsePanel();
            activity.handleBack();
        }

        return exhibits;
    }

    /**
     * Unlike the other two loaders, this one fills the description, type and dates texts and keeps
     * the additional info visible.
     */
    private List<Exhibit> loadSectionContent(ContentManager contentManager,
                                                                 MainActivity activity) {
        Exhibition section =
                contentManager.findSection(exhibitionId);

        // Retrieve section if it exists, return to previous fragment if not.
        if (section != null) {
            // The header uses the uppercase title. The toolbar uses the same text passed through
            // DurationFormatter.
            headerTitle = section.getTitleUppercase();

            headerText.setText(headerTitle);
            headerTitle = DurationFormatter.format(headerTitle);
            toolbarTitle.setText(headerTitle);
            subtitle = section.getTitle();
            toolbarTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            toolbarTitle.setSingleLine(true);
            toolbarTitle.setMarqueeRepeatLimit(-1);
            toolbarTitle.setSelected(true);

            ImageLoader.load(getContext(), section.getContentImage(), headerImage,
                    R.drawable.content_image_placeholder, imageOptions);

            descriptionText.setText(section.getDescription());
            typeText.setText(section.getTypeName(getActivity()));

            // Only a section that is not permanent shows a date range. A permanent one hides the
            // dates but keeps their space.
            if (!section.isPermanent()) {
                datesText.setText(DateRangeFormatter
                        .format(section.getStartDate(), section.getEndDate()));
            } else {
                datesText.setVisibility(View.INVISIBLE);
            }

            return contentManager.getExhibitsForSection(section);
        } else {
            activity.collapsePanel();
            // A missing section removes this fragment instead of using back navigation.
            FragmentNav.removeFragment(getActivity(), this);
            return new ArrayList<>();
        }
    }

    /**
     * Registers with the event bus at most once. onDestroyView unregisters and resets the flag.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!registered) {
            MuseumApplication.eventBus.register(this);
            registered = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments are read again on every view creation, so a re-created view keeps the same
        // grouping.
        viewType = getArguments().getInt("com.torvatec.museum.ui.fragment.VIEW_TYPE");
        exhibitionId = getArguments().getLong("com.torvatec.museum.ui.fragment.EXHIBITION_ID");
        ContentManager.getInstance().setTimestamp(exhibitionId);
        View rootView = inflater.inflate(R.layout.fragment_exhibition_details, container, false);

        toolbarTitle = rootView.findViewById(R.id.toolbar_text);
        ToolbarHelper.setupBackNavigation(getActivity(), rootView, toolbarTitle);
        audioList = rootView.findViewById(R.id.audioRecyclerView);
        audioList.setLayoutManager(new LinearLayoutManager(getContext()));
        audioList.setHasFixedSize(false);
        audioList.setNestedScrollingEnabled(false);
        audioList.addItemDecoration(new DividerDecoration(getContext(), R.drawable.divider));
        descriptionText = rootView.findViewById(R.id.exhibitionDescriptionText);
        typeText = rootView.findViewById(R.id.exhibitionTypeText);
        datesText = rootView.findViewById(R.id.exhibitionDatesText);
        additionalInfoLayout = rootView.findViewById(R.id.additionalInfoLayout);

        collapsingToolbar = rootView.findViewById(R.id.exhibition_detail_collapsing_toolbar);
        headerImage = rootView.findViewById(R.id.collapsing_header);
        headerImage.setOnClickListener(this::onHeaderClicked);
        // This holder is passed to every ImageLoader.load call for the header.
        imageOptions = ContentManager.getInstance().obtainPreviewHolder(headerImage);
        headerText = rootView.findViewById(R.id.header_text);

        // The first load runs directly, before the fragment is registered on the bus in onStart.
        updateContent(null);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        toolbarTitle = null;
        headerText = null;
        headerImage = null;
        descriptionText = null;
        typeText = null;
        datesText = null;
        collapsingToolbar = null;
        additionalInfoLayout = null;

        // The current adapter's player handles are released here as well as in updateContent.
        audioList.removeAllViews();
        audioList = null;
        if (audioAdapter instanceof AudioListAdapter) {
            ((AudioListAdapter) audioAdapter).releasePlayerHandles();
        }

        if (getView() != null) {
            ((ViewGroup) getView()).removeAllViews();
        }

        // Unregistering here pairs with the guard in onStart, so a re-created view registers again
        // on its next onStart.
        if (registered) {
            MuseumApplication.eventBus.unregister(this);
            registered = false;
        }
    }

    @Subscribe
    public void updateContent(ContentLoadedEvent event) {
        ContentManager contentManager = ContentManager.getInstance();

        // Unlike the exhibit screen, the flag is cleared here and the refresh still goes on.
        if (contentManager.isShowingImages()) {
            contentManager.setShowingImages(false);
        }

        List<Exhibit> exhibits = new ArrayList<>();
        // The adapter is rebuilt from scratch on every event; the old one hands back its handles.
        if (audioAdapter instanceof AudioListAdapter) {
            ((AudioListAdapter) audioAdapter).releasePlayerHandles();
        }
        audioAdapter = null;

        // Each loader needs the MainActivity host to collapse the panel or navigate back when its
        // data is missing.
        MainActivity activity = (MainActivity) getActivity();

        switch (viewType) {
            case 0:
                exhibits = loadSectionContent(contentManager, activity);
                break;
            case 1:
                exhibits = loadTagContent(contentManager, activity);
                break;
            case 2:
                exhibits = loadYearContent(contentManager, activity);
                break;
        }

        // The bold typeface is applied to both the expanded and the collapsed titles on every
        // refresh.
        Typeface textTypeFace = TypefaceLoader.loadTypeface(getString(R.string.bmw_global_pro_bold), getActivity());
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setExpandedTitleTypeface(textTypeFace);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        collapsingToolbar.setCollapsedTitleTypeface(textTypeFace);

        // A new adapter is made even for an empty list, so stale rows from the previous content
        // never stay.
        audioAdapter = new AudioListAdapter(exhibits, getActivity());
        // MainActivity keeps the adapter under the key 1L, which refreshRecyclerAdapters can
        // reach.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).registerRecyclerAdapter(audioAdapter, 1L);
        }
        audioList.setAdapter(audioAdapter);
    }
}
