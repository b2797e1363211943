/*
 * Routes Museum screens through the activity's support fragment manager: showExhibitDetail asks
 * isFindFragmentVisible whether the find screen is showing, then calls replaceFragment to swap in
 * the detail with animations and a back stack entry, and removeFragment drops a fragment and pops
 * the back stack. The helpers cast the given Context to an activity, so callers must pass one (a
 * MainActivity for the visibility check).
 */
package app.museum;

import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.content.ContentManager;
import app.exhibit.ExhibitDetailFragment;
import app.exhibition.Exhibit;

import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.us.R;

import logging.Logger;

/** Fragment navigation helpers used to route Museum UI flows. */
public class FragmentNav {

    public static void replaceFragment(Context context, @IdRes int containerViewId,
                                       Fragment fragment, String fragmentTag) {
        // A Context that is not a FragmentActivity fails this cast with ClassCastException, which
        // the try below does not catch.
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();

        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, 0, 0, R.anim.exit_to_right);
            fragmentTransaction.replace(containerViewId, fragment, fragmentTag);
            // The entry is named by the tag, so Back undoes this replace and plays the exit
            // animation.
            fragmentTransaction.addToBackStack(fragmentTag);
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            // Commits after the activity saved its state throw here; the transaction is then
            // logged and dropped.
            Logger.d(e);
        }
    }

    public static boolean isFindFragmentVisible(Context context) {
        FragmentManager fragmentManager = ((MainActivity) context).getSupportFragmentManager();
        Fragment findFragment = fragmentManager.findFragmentById(R.id.fragment_find);

        // A found fragment whose view is not yet created or already destroyed counts as not
        // visible.
        return findFragment != null
                && findFragment.getView() != null
                && findFragment.getView().getVisibility() == View.VISIBLE;
    }

    public static void showExhibitDetail(Context context, Exhibit exhibit) {
        // While the find screen is shown, the detail opens in its reveal container and the
        // overlay is flagged; otherwise it replaces the main container.
        if (isFindFragmentVisible(context)) {
            ExhibitDetailFragment fragment = ExhibitDetailFragment.newInstance(exhibit.getId());
            replaceFragment(context, R.id.reveal_find_fragment, fragment,
                    "ExhibitDetailFragment");
            // Only this branch flags the overlay.
            ContentManager
                    .getInstance()
                    .setOverlayActive(true);
        } else {
            ExhibitDetailFragment fragment = ExhibitDetailFragment.newInstance(exhibit.getId());
            replaceFragment(context, R.id.container, fragment, "ExhibitDetailFragment");
        }
    }

    public static void removeFragment(Context context, Fragment fragment) {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        // Allowing state loss lets the removal go through after state is saved, while the pop
        // below can still throw and is caught.
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        try {
            fragmentManager.popBackStackImmediate();
        } catch (IllegalStateException e) {
            Logger.d(e);
        }
    }
}
