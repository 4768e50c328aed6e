/*
 * Holds typed references to the seven views of the activity_hidden_image layout, whose root is a
 * LinearLayout: three buttons, two image previews, a hint text and a toolbar. The inflate
 * overloads inflate the layout unattached and give the root to bind. bind finds every id beneath
 * the root in a fixed order and constructs the binding only when all are present. Otherwise it
 * throws a NullPointerException naming the first id it could not find.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

/**
 * Only bind can create an instance, since the constructor is private, and each field is assigned
 * once.
 */
public final class ActivityHiddenImageBinding implements ViewBinding {
  /**
   * Typed as LinearLayout, so getRoot returns the root without a cast; bind requires the root to
   * be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnGenerateHidden;

  @NonNull
  public final MaterialButton btnPickCover;

  @NonNull
  public final MaterialButton btnPickReveal;

  @NonNull
  public final ImageView coverPreview;

  @NonNull
  public final TextView hiddenHint;

  @NonNull
  public final MaterialToolbar hiddenToolbar;

  @NonNull
  public final ImageView revealPreview;

  private ActivityHiddenImageBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnGenerateHidden, @NonNull MaterialButton btnPickCover,
      @NonNull MaterialButton btnPickReveal, @NonNull ImageView coverPreview,
      @NonNull TextView hiddenHint, @NonNull MaterialToolbar hiddenToolbar,
      @NonNull ImageView revealPreview) {
    this.rootView = rootView;
    this.btnGenerateHidden = btnGenerateHidden;
    this.btnPickCover = btnPickCover;
    this.btnPickReveal = btnPickReveal;
    this.coverPreview = coverPreview;
    this.hiddenHint = hiddenHint;
    this.hiddenToolbar = hiddenToolbar;
    this.revealPreview = revealPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHiddenImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root's layout_ attributes produce no layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHiddenImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's root comes back rather than the parent, which keeps
    // the cast in bind valid.
    View root = inflater.inflate(R.layout.activity_hidden_image, parent, false);
    // attachToParent true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHiddenImageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Ids are checked in the order written. For example, if coverPreview and revealPreview are
    // both missing, only coverPreview is reported, because the break at coverPreview skips the
    // later lookups.
    missingId: {
      id = R.id.btnGenerateHidden;
      MaterialButton btnGenerateHidden = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateHidden == null) {
        break missingId;
      }

      id = R.id.btnPickCover;
      MaterialButton btnPickCover = ViewBindings.findChildViewById(rootView, id);
      if (btnPickCover == null) {
        break missingId;
      }

      id = R.id.btnPickReveal;
      MaterialButton btnPickReveal = ViewBindings.findChildViewById(rootView, id);
      if (btnPickReveal == null) {
        break missingId;
      }

      id = R.id.coverPreview;
      ImageView coverPreview = ViewBindings.findChildViewById(rootView, id);
      if (coverPreview == null) {
        break missingId;
      }

      id = R.id.hiddenHint;
      TextView hiddenHint = ViewBindings.findChildViewById(rootView, id);
      if (hiddenHint == null) {
        break missingId;
      }

      id = R.id.hiddenToolbar;
      MaterialToolbar hiddenToolbar = ViewBindings.findChildViewById(rootView, id);
      if (hiddenToolbar == null) {
        break missingId;
      }

      id = R.id.revealPreview;
      ImageView revealPreview = ViewBindings.findChildViewById(rootView, id);
      if (revealPreview == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. A root that is not a LinearLayout throws
      // ClassCastException at this cast.
      return new ActivityHiddenImageBinding((LinearLayout) rootView, btnGenerateHidden,
          btnPickCover, btnPickReveal, coverPreview, hiddenHint, hiddenToolbar, revealPreview);
    }
    // Maps the id held at the break to a resource name such as package:id/coverPreview.
    // getResourceName throws Resources.NotFoundException for an id these resources lack.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
