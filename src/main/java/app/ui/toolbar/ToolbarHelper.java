package app.ui.toolbar;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.us.R;
import com.google.android.material.appbar.AppBarLayout;

public class ToolbarHelper {

    /**
     * Initializes appbar scroll behaviour.
     * @param context The running context.
     * @param mainView Root view holding the toolbar.
     * @param header Header TextView.
     */
    public static void setupBackNavigation(Context context, View mainView, TextView header) {
        final View backButton = mainView.findViewById(R.id.back);
        final ImageView backBlue = mainView.findViewById(R.id.back_blue);

        AppBarLayout appBar = mainView.findViewById(R.id.appbar);
        FrameLayout backView = mainView.findViewById(R.id.back_buttons);
        // onBackClicked casts context to MainActivity, so the context passed in must be one.
        backView.setOnClickListener(view -> onBackClicked(context, view));
        appBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> onAppBarScrolled(backButton, backBlue, header, appBarLayout, verticalOffset));
    }

    private static void onBackClicked(Context context, View view) {
        ((MainActivity) context).onBackPressed();
    }

    private static void onAppBarScrolled(View backButton, ImageView backBlue, TextView header, AppBarLayout appBarLayout, int verticalOffset) {
        // Cross-fades the back button against the blue back button and header as the app bar collapses
        float alpha = ((float) verticalOffset / appBarLayout.getTotalScrollRange()) + 1;
        // The offset runs from 0 when expanded to -totalScrollRange when collapsed, so alpha goes
        // from 1 to 0. For example, a range of 200 and an offset of -50 give 0.75 here and 0.25
        // for the blue button and header.
        backButton.setAlpha(alpha);

        float inverseAlpha = 1 - alpha;
        backBlue.setAlpha(inverseAlpha);

        // header is optional. With null, only the two back buttons fade.
        if (header != null) {
            header.setAlpha(inverseAlpha);
        }
    }
}
