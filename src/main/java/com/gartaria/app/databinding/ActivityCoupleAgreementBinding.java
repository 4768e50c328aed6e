/*
 * Binds the seven views of the activity_couple_agreement layout to typed fields: two text inputs,
 * a button, an image, a progress bar, a spacer view and a toolbar. The inflate overloads create
 * the layout detached and pass its root to bind. bind resolves each id under that root in the
 * order the fields are declared and constructs the binding only once all seven resolve. The first
 * unresolved id aborts binding with a NullPointerException that names it.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.gartaria.app.R;

/**
 * Fields are final and are assigned only by the private constructor, which only bind calls.
 */
public final class ActivityCoupleAgreementBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a ConstraintLayout, consistent with the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton coupleAgreementGenerate;

  @NonNull
  public final ImageView coupleAgreementImage;

  @NonNull
  public final TextInputEditText coupleAgreementName1;

  @NonNull
  public final TextInputEditText coupleAgreementName2;

  @NonNull
  public final ProgressBar coupleAgreementProgress;

  @NonNull
  public final View coupleAgreementStatusSpacer;

  @NonNull
  public final MaterialToolbar coupleAgreementToolbar;

  private ActivityCoupleAgreementBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton coupleAgreementGenerate, @NonNull ImageView coupleAgreementImage,
      @NonNull TextInputEditText coupleAgreementName1,
      @NonNull TextInputEditText coupleAgreementName2,
      @NonNull ProgressBar coupleAgreementProgress, @NonNull View coupleAgreementStatusSpacer,
      @NonNull MaterialToolbar coupleAgreementToolbar) {
    this.rootView = rootView;
    this.coupleAgreementGenerate = coupleAgreementGenerate;
    this.coupleAgreementImage = coupleAgreementImage;
    this.coupleAgreementName1 = coupleAgreementName1;
    this.coupleAgreementName2 = coupleAgreementName2;
    this.coupleAgreementProgress = coupleAgreementProgress;
    this.coupleAgreementStatusSpacer = coupleAgreementStatusSpacer;
    this.coupleAgreementToolbar = coupleAgreementToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCoupleAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so no parent is used to build layout params for the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoupleAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout's root, so bind can cast it. Attaching is
    // then done by hand below.
    View root = inflater.inflate(R.layout.activity_couple_agreement, parent, false);
    // A true attachToParent with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCoupleAgreementBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // If coupleAgreementName1 is absent, the lookups for coupleAgreementName2 and later ids never
    // run. The error then names coupleAgreementName1 even if others are also missing.
    missingId: {
      id = R.id.coupleAgreementGenerate;
      MaterialButton coupleAgreementGenerate = ViewBindings.findChildViewById(rootView, id);
      if (coupleAgreementGenerate == null) {
        break missingId;
      }

      id = R.id.coupleAgreementImage;
      ImageView coupleAgreementImage = ViewBindings.findChildViewById(rootView, id);
      if (coupleAgreementImage == null) {
        break missingId;
      }

      id = R.id.coupleAgreementName1;
      TextInputEditText coupleAgreementName1 = ViewBindings.findChildViewById(rootView, id);
      if (coupleAgreementName1 == null) {
        break missingId;
      }

      id = R.id.coupleAgreementName2;
      TextInputEditText coupleAgreementName2 = ViewBindings.findChildViewById(rootView, id);
      if (coupleAgreementName2 == null) {
        break missingId;
      }

      id = R.id.coupleAgreementProgress;
      ProgressBar coupleAgreementProgress = ViewBindings.findChildViewById(rootView, id);
      if (coupleAgreementProgress == null) {
        break missingId;
      }

      id = R.id.coupleAgreementStatusSpacer;
      View coupleAgreementStatusSpacer = ViewBindings.findChildViewById(rootView, id);
      if (coupleAgreementStatusSpacer == null) {
        break missingId;
      }

      id = R.id.coupleAgreementToolbar;
      MaterialToolbar coupleAgreementToolbar = ViewBindings.findChildViewById(rootView, id);
      if (coupleAgreementToolbar == null) {
        break missingId;
      }

      // All seven views were found. The root must still be a ConstraintLayout, or this cast throws
      // ClassCastException.
      return new ActivityCoupleAgreementBinding((ConstraintLayout) rootView,
          coupleAgreementGenerate, coupleAgreementImage, coupleAgreementName1, coupleAgreementName2,
          coupleAgreementProgress, coupleAgreementStatusSpacer, coupleAgreementToolbar);
    }
    // Resolves the id of the failed lookup to its resource name for the message. An id the
    // resources do not know throws Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
