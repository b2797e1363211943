/*
 * Hosts one of three exhibit-finding screens, chosen by the mode passed in: 0 is a numeric keypad
 * that looks up an exhibit by its audio guide code, 2 is a keyword search that lists matching
 * exhibits, and 1 is a zoomable offline map. Content is read from the ContentManager singleton at
 * setup and read again when a ContentLoadedEvent reaches refreshResults through the application
 * event bus. Keypad presses edit a code of up to three digits, and refreshResults then shows the
 * matching exhibit in a player panel; tapping that panel opens the exhibit's detail screen. The
 * entered code, the display view, the map and the clear-search listener are static, so every
 * instance shares them.
 */
package app.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvatec.museum.application.MuseumApplication;
import app.content.ContentManager;
import app.exhibition.Content;
import app.exhibition.Exhibit;
import app.museum.DurationFormatter;
import app.museum.FragmentNav;
import app.museum.ImageLoader;
import analytics.AnalyticsTracker;
import analytics.PlaybackEventBus;
import exhibit.audiolist.AudioListAdapter;
import analytics.AnalyticsEvent;
import analytics.SearchMethod;
import events.ContentLoadedEvent;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.ui.custom.CustomFontTextView;
import com.torvatec.museum.us.R;
import logging.Logger;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * ExhibitFinderView
 * Depending on the mode, supports code-based browsing, keyword search or an offline map
 */

public class ExhibitFinderView extends FrameLayout implements View.OnClickListener {

    private Context context;

    private View rootView;

    // Exhibits by Code //

    private static String enteredCode = "";
    /**
     * Static, like enteredCode: both outlive any one instance and are reset together by resetCode,
     * and digitCount tracks the length of enteredCode, which is at most 3.
     */
    private static int digitCount = 0;

    private TextView titleView;
    private TextView descriptionView;
    private ImageView pictureView;
    private ImageView currentExhibitIcon;
    private FrameLayout playerLayout;

    /**
     * Static, so it refers to the display of the code-mode instance that was set up most recently.
     */
    private static CustomFontTextView displayView;

    /**
     * Image holder for pictureView, obtained once in setupCodeKeypad and handed back to
     * ContentManager in resetCode.
     */
    private AudioPlayerHandle imageTarget;

    /// Exhibits by Keyword ///

    private EditText searchInput;
    private RecyclerView resultsRecycler;
    /**
     * Static; setupKeywordSearch sets it to the clear-search handler so that reset can trigger it,
     * even when reset is called on an instance in another mode.
     */
    private static View.OnClickListener closeClickListener;

    // Offline Map //

    private static SubsamplingScaleImageView mapView;

    // Common //

    private int mode;

    private ContentManager manager;
    private Content content;

    public ExhibitFinderView(Context context, int mode) {
        super(context);
        this.context = context;
        this.mode = mode;
        MuseumApplication.eventBus.register(this);
        setupMode();
    }

    /**
     * Returns the view to its starting state in any mode; each step checks for the views it needs,
     * so it can be called whichever mode was set up.
     */
    public void reset() {
        if (closeClickListener != null) {
            closeClickListener.onClick(rootView);
        }
        resetCode();
        clearResults();
        if (mapView != null) {
            mapView.resetScaleAndCenter();
        }
    }

    private void resetCode() {
        // The code is cleared only when a display and a player panel exist; displayView is static,
        // so playerLayout, set only in setupCodeKeypad, is what shows this instance is in code
        // mode.
        if (displayView != null && playerLayout != null) {
            enteredCode = "";
            digitCount = 0;
            displayView.setText(enteredCode);
            playerLayout.setVisibility(INVISIBLE);
        }
        if (imageTarget != null) {
            ContentManager.getInstance().recycleThumbnail(imageTarget);
        }
    }

    private void clearResults() {
        if (resultsRecycler != null) {
            RecyclerView.Adapter adapter = resultsRecycler.getAdapter();

            // Releases the player handles of the list being dropped before an empty adapter
            // replaces it.
            if (adapter != null && adapter instanceof AudioListAdapter) {
                ((AudioListAdapter) adapter).releasePlayerHandles();
            }

            List<Exhibit> exhibits = new ArrayList<>();
            AudioListAdapter emptyAdapter = new AudioListAdapter(exhibits, getContext());

            ((MainActivity) context).registerRecyclerAdapter(emptyAdapter, 2L);
            resultsRecycler.setAdapter(emptyAdapter);
        }
    }

    private List<Exhibit> getKeywordResultList() {
        List<Exhibit> results = new ArrayList<>();
        // Before the content is loaded there is nothing to match.
        if (content == null) {
            return results;
        }
        boolean include = false;
        // An exhibit is kept only when every search word equals a whole word of its search text;
        // for example, "blue vase" matches "Blue, vase." because that text splits on spaces and
        // punctuation into blue and vase. The query splits only on spaces, so a query that ends in
        // punctuation does not match, and an empty or blank query matches nothing.
        for (Exhibit exhibit : content.getExhibits()) {
            String toCompare = buildSearchText(exhibit).toLowerCase(Locale.getDefault());
            StringTokenizer st = new StringTokenizer(toCompare, " ,./;:?!");
            List<String> comparisonTokens = new ArrayList<>();
            while (st.hasMoreTokens()) {
                comparisonTokens.add(st.nextToken());
            }

            // The query is read and split again for each exhibit; trim makes a query of only
            // spaces count as empty.
            String searchString = searchInput.getText().toString().toLowerCase(Locale.getDefault()).trim();
            List<String> searchTokens = new ArrayList<>();
            st = new StringTokenizer(searchString, " ");
            while (st.hasMoreTokens()) {
                searchTokens.add(st.nextToken());
            }

            if (!"".equals(searchString) && comparisonTokens.containsAll(searchTokens)) {
                include = true;
            }

            if (include) {
                results.add(exhibit);
            }
            include = false;
        }
        return results;
    }

    private List<Exhibit> groupBySection(List<Exhibit> exhibits) {
        return manager.groupExhibitsBySection(exhibits);
    }

    private void showExhibit(Exhibit exhibit) {
        String title = exhibit.getTitle();

        // Update UI
        titleView.setText(DurationFormatter.format(title));
        ((MainActivity) context).setHighlightViews(pictureView, currentExhibitIcon, exhibit.getId());
        String description = manager.describeExhibit(exhibit);
        descriptionView.setText(DurationFormatter.format(description));

        if (manager.getSelectedExhibitId().equals(exhibit.getId())) {
            currentExhibitIcon.setVisibility(VISIBLE);
            pictureView.setAlpha(0.5f);
        } else {
            currentExhibitIcon.setVisibility(GONE);
            pictureView.setAlpha(1.0f);
        }

        ImageLoader.load(context, exhibit.getImageUrl(), pictureView, R.drawable.thumbnail_image_placeholder, imageTarget);

        playerLayout.setOnClickListener(v -> onExhibitSelected(exhibit, v));
        playerLayout.setVisibility(VISIBLE);
    }

    private void showMatchingExhibit() {
        // Before the content is loaded no exhibit matches, and the panel stays hidden.
        if (content == null) {
            return;
        }
        // parseInt turns the typed digits into a number, so "042" and "42" both match audio guide
        // code 42. Each exhibit checked before a match hides the panel; the first match fills and
        // shows the panel and ends the loop, and with no match the panel stays hidden.
        for (Exhibit exhibit : content.getExhibits()) {
            int searchCode = Integer.parseInt(enteredCode);
            if (searchCode == exhibit.getAudioGuideCode()) {
                showExhibit(exhibit);
                break;
            }
            playerLayout.setVisibility(INVISIBLE);
        }
    }

    private String buildSearchText(Exhibit exhibit) {
        String name = exhibit.getName();
        // The text searched for keywords: the museum number, name, permanent name and short
        // description, joined by spaces.
        return exhibit.getMuseumNumber() + " " + name + " " + exhibit.getPermanentName() + " " + exhibit.getShortDescription();
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setupMode() {
        manager = ContentManager.getInstance();
        content = manager.getContent();

        // Mode 0 is the keypad, 2 the keyword search and 1 the map; any other value inflates
        // nothing and leaves rootView null.
        switch(mode) {
            case 0: {
                rootView = FrameLayout.inflate(context, R.layout.fragment_exhibit_code, this);
                setupCodeKeypad();
                break;
            }
            case 2: {
                rootView = FrameLayout.inflate(context, R.layout.fragment_keyword, this);
                setupKeywordSearch();
                break;
            }
            case 1: {
                rootView = FrameLayout.inflate(context, R.layout.fragment_map, this);
                setupMapView();
                break;
            }
        }
    }

    /*
     *   Exhibit Finder Event Handlers
     */

    private void onExhibitSelected(Exhibit exhibit, View clickedView) {
        AnalyticsEvent action = new AnalyticsEvent();
        // The event always reports the exhibit-code search method, together with the exhibit's
        // title and audio guide code.
        action.getParams().put("SearchMethod", SearchMethod.SEARCH_METHOD_EXHIBIT_CODE.getValue());
        action.getParams().put("ExhibitName", exhibit.getTitle());
        action.getParams().put("AudioGuideCode", exhibit.getAudioGuideCode());

        AnalyticsTracker.INSTANCE.track(action);
        PlaybackEventBus.INSTANCE.setViewTrackingSuppressed(true);

        clickedView.invalidate();
        manager.setOverlayActive(true);
        hideKeyboard(clickedView);
        FragmentNav.showExhibitDetail(getContext(), exhibit);
    }

    private boolean onSearchEditorAction(TextView view, int actionId, KeyEvent event) {
        // Consumes only the search key, which just hides the keyboard, since results already
        // follow each text change; other actions return false so their default handling still
        // runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard(view);
            return true;
        }
        return false;
    }

    private void onClearSearchClicked(View clickedView) {
        clearResults();
        searchInput.setText("");
    }

    /*
     *   Exhibit Finder Utilities
     */

    private void appendDigit(int digitValue) {
        //append next digit
        if (digitCount < 3) {
            // Digits after the third are ignored, so pressing 1, 2, 3 and then 4 leaves "123".
            displayView.setVisibility(VISIBLE);
            enteredCode = enteredCode + digitValue;
            digitCount++;
        }
    }

    private void deleteDigit() {
        //delete one digit
        if (digitCount > 0) {
            // The count never drops below zero, so deleting from an empty code leaves it empty and
            // the display hidden.
            digitCount -= 1;
        }

        // Reaching zero clears the string and hides the display instead of taking a substring,
        // which on an empty string would throw.
        if (digitCount == 0) {
            enteredCode = "";
            displayView.setVisibility(INVISIBLE);
        } else {
            enteredCode = enteredCode.substring(0, enteredCode.length() - 1);
        }
    }

    private void updateKeywordResults() {
        // Runs on every text change: it looks the list up again, stores it in resultsRecycler and
        // builds a new adapter from the grouped matches rather than updating the old one.
        RecyclerView recyclerView = rootView.findViewById(R.id.search_recycler_view);
        resultsRecycler = recyclerView;
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            // Releases the old adapter's handles before it is replaced, as clearResults does.
            if (recyclerView.getAdapter() instanceof AudioListAdapter) {
                ((AudioListAdapter) recyclerView.getAdapter()).releasePlayerHandles();
            }
            // Matches are regrouped by section through ContentManager before they reach the
            // adapter.
            AudioListAdapter adapter = new AudioListAdapter(groupBySection(getKeywordResultList()), getContext());
            ((MainActivity) context).registerRecyclerAdapter(adapter, 2L);
            recyclerView.setAdapter(adapter);
        }
    }

    /*
     *   Exhibit Finder Setup
     */

    private void setupCodeKeypad() {
        Button num1 = rootView.findViewById(R.id.num1);
        Button num2 = rootView.findViewById(R.id.num2);
        Button num3 = rootView.findViewById(R.id.num3);
        Button num4 = rootView.findViewById(R.id.num4);
        Button num5 = rootView.findViewById(R.id.num5);
        Button num6 = rootView.findViewById(R.id.num6);
        Button num7 = rootView.findViewById(R.id.num7);
        Button num8 = rootView.findViewById(R.id.num8);
        Button num9 = rootView.findViewById(R.id.num9);
        Button num0 = rootView.findViewById(R.id.num0);
        ImageButton back = rootView.findViewById(R.id.back);

        num1.setOnClickListener(this);
        num2.setOnClickListener(this);
        num3.setOnClickListener(this);
        num4.setOnClickListener(this);
        num5.setOnClickListener(this);
        num6.setOnClickListener(this);
        num7.setOnClickListener(this);
        num8.setOnClickListener(this);
        num9.setOnClickListener(this);
        num0.setOnClickListener(this);
        back.setOnClickListener(this);

        playerLayout = rootView.findViewById(R.id.exhibit_player_layout);
        playerLayout.setVisibility(INVISIBLE);
        currentExhibitIcon = rootView.findViewById(R.id.current_exhibit);
        pictureView = rootView.findViewById(R.id.exhibit_picture);
        descriptionView = rootView.findViewById(R.id.exhibit_description);
        titleView = rootView.findViewById(R.id.exhibit_title);
        displayView = rootView.findViewById(R.id.display);

        // The full-image holder for pictureView is obtained once per code-mode instance and reused
        // by every showExhibit call.
        imageTarget = ContentManager.getInstance().obtainFullImageHolder(pictureView);
        // enteredCode is static, so a code typed in an earlier instance is shown again here and,
        // once content is loaded, looked up at once.
        displayView.setText(enteredCode);

        if (content != null) {
            refreshResults(null);
        }
    }

    private void setupKeywordSearch() {
        ImageButton clearSearch = rootView.findViewById(R.id.icon_close);

        searchInput = rootView.findViewById(R.id.input_search);
        resultsRecycler = rootView.findViewById(R.id.search_recycler_view);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateKeywordResults();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the field ends up empty, the list is replaced once more by an empty
                // adapter, after the rebuild done in onTextChanged.
                if (s.length() <= 0) {
                    clearResults();
                }
            }
        });
        searchInput.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));

        // The assignment also stores the handler in the static closeClickListener, which reset
        // invokes.
        clearSearch.setOnClickListener(closeClickListener = view -> onClearSearchClicked(view));
    }

    private void setupMapView() {
        mapView = rootView.findViewById(R.id.find_page_map);
        mapView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        // The map is a bundled image; the given state starts it at scale 0, centred on the origin
        // and unrotated, with centre-crop as the minimum scale type.
        mapView.setImage(ImageSource.resource(R.drawable.map), new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
    }

    @Subscribe
    @SuppressLint("NotifyDataSetChanged")
    public void refreshResults(ContentLoadedEvent event) {
        // A null event comes from this view's own calls and keeps the content already held; only a
        // real ContentLoadedEvent reads the content again from the manager.
        if (event != null) {
            content = manager.getContent();
        }

        if (mode == 0) {
            // In code mode, an empty code hides the panel and any other code is looked up again.
            if (!"".equalsIgnoreCase(enteredCode)) {
                showMatchingExhibit();
            } else {
                playerLayout.setVisibility(INVISIBLE);
            }
        } else if (mode == 2) {
            AudioListAdapter currentAdapter = (AudioListAdapter) resultsRecycler.getAdapter();
            // In keyword mode the list is refreshed in place only when it already shows results;
            // an empty list is left as it is.
            if (currentAdapter != null && currentAdapter.getItemCount() > 0) {
                currentAdapter.setExhibits(groupBySection(getKeywordResultList()));
                currentAdapter.notifyDataSetChanged();

                Logger.log("DataSet updated for Keyword Search");
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view instanceof Button) {
            Button numericButton = (Button) view;
            int digitValue = Integer.valueOf(numericButton.getText().toString());
            appendDigit(digitValue);
        } else if (view instanceof ImageButton) {
            deleteDigit();
        }

        // After every key press the display shows the new code and refreshResults looks up the
        // matching exhibit.
        displayView.setText(enteredCode);
        displayView.invalidate();
        refreshResults(null);
    }
}
