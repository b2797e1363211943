/*
 * Scales an overlay view up out of the centre of a capture view and back down to nothing. The
 * first constructor uses a close button as the trigger and the second uses the capture view. open
 * and close keep the animation and the overlay's clickability in step. close also asks an optional
 * FindFragment caller to reset its pages. saveState and restoreState carry the map's scale and
 * centre, and need the map that only the second constructor sets.
 */
package app.ui.toolbar;

import android.app.Activity;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.torvatec.museum.ui.fragment.FindFragment;

/** Zooms an overlay screen out of the view that it belongs to, and back into it when it closes. */
public class ZoomHelper {

    private final View view;
    private final View captureContainer;
    private SubsamplingScaleImageView map;
    private FindFragment caller;

    public ZoomHelper(Activity activity, View view, View captureContainer, View closeButton) {
        this.view = view;
        this.captureContainer = captureContainer;
        // The close button goes through activity.onBackPressed rather than calling close directly,
        // so it acts exactly like the back key.
        closeButton.setOnClickListener(v -> activity.onBackPressed());
    }

    public ZoomHelper(Activity activity, View view, View captureContainer, SubsamplingScaleImageView map, SlidingUpPanelLayout panel) {
        this.view = view;
        this.captureContainer = captureContainer;
        this.map = map;
        captureContainer.setOnClickListener(v -> open());
    }

    public void setCaller(FindFragment caller) {
        this.caller = caller;
    }

    public void open() {
        int[] from = new int[2];
        int[] to = new int[2];
        captureContainer.getLocationInWindow(from);
        view.getLocationInWindow(to);
        // The pivot is the capture view's centre in the overlay's own coordinates. With the
        // capture view at (100, 300), the overlay at (0, 100) and a 200 by 80 capture view, the
        // pivot is (200, 240), so the overlay grows out of that spot.
        view.setPivotX(from[0] - to[0] + captureContainer.getWidth() / 2f);
        view.setPivotY(from[1] - to[1] + captureContainer.getHeight() / 2f);
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().scaleX(1f).scaleY(1f).start();
        setTouchEnabled(true);
    }

    public void close() {
        setTouchEnabled(false);
        // The view becomes INVISIBLE only in the end action, so needsRestore stays true while the
        // shrink animation runs.
        view.animate().scaleX(0f).scaleY(0f).withEndAction(() -> view.setVisibility(View.INVISIBLE)).start();
        if (caller != null) {
            caller.resetPages();
        }
    }

    public void setTouchEnabled(boolean enabled) {
        view.setClickable(enabled);
    }

    public boolean needsRestore() {
        return view.getVisibility() == View.VISIBLE;
    }

    public ImageViewState saveState() {
        return map.getState();
    }

    public void restoreState(ImageViewState state) {
        map.setScaleAndCenter(state.getScale(), state.getCenter());
    }
}
