/*
 * Binds the data-privacy screen layout to typed fields for its three TextViews. inflate creates
 * the layout, optionally adds it to a parent and hands the root to bind; bind looks up each
 * required view by id and, if any lookup fails, throws a NullPointerException naming that id's
 * resource.
 */
package app.ui.privacy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvatec.museum.us.R;

public final class ActivityDataPrivacyBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView acceptButton;

  @NonNull
  public final TextView dataPrivacyBody;

  @NonNull
  public final TextView rejectButton;

  private ActivityDataPrivacyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView acceptButton, @NonNull TextView dataPrivacyBody,
      @NonNull TextView rejectButton) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.dataPrivacyBody = dataPrivacyBody;
    this.rejectButton = rejectButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDataPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDataPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes root the layout's own root view rather than the parent;
    // the parent only supplies layout params, and attaching is done manually below.
    View root = inflater.inflate(R.layout.activity_data_privacy, parent, false);
    // attachToParent true with a null parent throws here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDataPrivacyBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the missing view's
    // id, skipping the return and reaching the error path.
    missingId: {
      id = R.id.accept_button;
      TextView acceptButton = rootView.findViewById(id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.data_privacy_body;
      TextView dataPrivacyBody = rootView.findViewById(id);
      if (dataPrivacyBody == null) {
        break missingId;
      }

      id = R.id.reject_button;
      TextView rejectButton = rootView.findViewById(id);
      if (rejectButton == null) {
        break missingId;
      }

      // The root view is cast to LinearLayout, so binding any other root type throws
      // ClassCastException.
      return new ActivityDataPrivacyBinding((LinearLayout) rootView, acceptButton, dataPrivacyBody,
          rejectButton);
    }
    // Turns the numeric id into its resource name so the exception message says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
