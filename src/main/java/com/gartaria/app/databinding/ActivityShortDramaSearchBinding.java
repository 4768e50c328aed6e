/*
 * Gives typed access to the eleven child views of the activity_short_drama_search layout, held as
 * public final fields next to a private CoordinatorLayout root. The inflate methods inflate that
 * layout and pass the result to bind, and bind can also be called directly on a root that was
 * inflated elsewhere. bind looks up each child by id in field order and calls the private
 * constructor only when every one of them is found. The first id that resolves to no view ends the
 * lookups, and its resource name goes into a NullPointerException.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.gartaria.app.R;

public final class ActivityShortDramaSearchBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is not looked up by id: bind gets it by casting the view it was given.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout shortDramaAppBar;

  @NonNull
  public final ConstraintLayout shortDramaContent;

  @NonNull
  public final TextView shortDramaEmptyView;

  @NonNull
  public final LinearLayout shortDramaHeader;

  @NonNull
  public final TextInputEditText shortDramaInput;

  @NonNull
  public final ProgressBar shortDramaProgress;

  @NonNull
  public final RecyclerView shortDramaResultList;

  @NonNull
  public final MaterialButton shortDramaSearchButton;

  @NonNull
  public final RecyclerView shortDramaSourceList;

  @NonNull
  public final TextView shortDramaSummary;

  @NonNull
  public final MaterialToolbar shortDramaToolbar;

  /**
   * Reachable only from bind, which passes these views only after checking each of them for null,
   * so no field can hold null.
   */
  private ActivityShortDramaSearchBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout shortDramaAppBar, @NonNull ConstraintLayout shortDramaContent,
      @NonNull TextView shortDramaEmptyView, @NonNull LinearLayout shortDramaHeader,
      @NonNull TextInputEditText shortDramaInput, @NonNull ProgressBar shortDramaProgress,
      @NonNull RecyclerView shortDramaResultList, @NonNull MaterialButton shortDramaSearchButton,
      @NonNull RecyclerView shortDramaSourceList, @NonNull TextView shortDramaSummary,
      @NonNull MaterialToolbar shortDramaToolbar) {
    this.rootView = rootView;
    this.shortDramaAppBar = shortDramaAppBar;
    this.shortDramaContent = shortDramaContent;
    this.shortDramaEmptyView = shortDramaEmptyView;
    this.shortDramaHeader = shortDramaHeader;
    this.shortDramaInput = shortDramaInput;
    this.shortDramaProgress = shortDramaProgress;
    this.shortDramaResultList = shortDramaResultList;
    this.shortDramaSearchButton = shortDramaSearchButton;
    this.shortDramaSourceList = shortDramaSourceList;
    this.shortDramaSummary = shortDramaSummary;
    this.shortDramaToolbar = shortDramaToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating without a parent: no parent layout params and nothing to attach to.
   */
  @NonNull
  public static ActivityShortDramaSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShortDramaSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout's root. When attachToParent
    // is true, the explicit addView below does the attaching instead, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.activity_short_drama_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Even a freshly inflated layout is checked by bind, so a layout missing one of these ids
    // fails at once instead of when the view is first used.
    return bind(root);
  }

  /**
   * Throws NullPointerException when a required child is absent, and ClassCastException when
   * rootView is not a CoordinatorLayout.
   */
  @NonNull
  public static ActivityShortDramaSearchBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id, which is reported below.
    int id;
    missingId: {
      // id is assigned before each lookup, so whichever lookup fails, the break leaves its id
      // behind for the message below.
      id = R.id.shortDramaAppBar;
      AppBarLayout shortDramaAppBar = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaAppBar == null) {
        break missingId;
      }

      id = R.id.shortDramaContent;
      ConstraintLayout shortDramaContent = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaContent == null) {
        break missingId;
      }

      id = R.id.shortDramaEmptyView;
      TextView shortDramaEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaEmptyView == null) {
        break missingId;
      }

      id = R.id.shortDramaHeader;
      LinearLayout shortDramaHeader = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaHeader == null) {
        break missingId;
      }

      id = R.id.shortDramaInput;
      TextInputEditText shortDramaInput = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaInput == null) {
        break missingId;
      }

      id = R.id.shortDramaProgress;
      ProgressBar shortDramaProgress = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaProgress == null) {
        break missingId;
      }

      // The result list and the source list are separate RecyclerViews with separate ids, and each
      // is checked on its own; finding one does not cover the other.
      id = R.id.shortDramaResultList;
      RecyclerView shortDramaResultList = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaResultList == null) {
        break missingId;
      }

      id = R.id.shortDramaSearchButton;
      MaterialButton shortDramaSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaSearchButton == null) {
        break missingId;
      }

      id = R.id.shortDramaSourceList;
      RecyclerView shortDramaSourceList = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaSourceList == null) {
        break missingId;
      }

      id = R.id.shortDramaSummary;
      TextView shortDramaSummary = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaSummary == null) {
        break missingId;
      }

      id = R.id.shortDramaToolbar;
      MaterialToolbar shortDramaToolbar = ViewBindings.findChildViewById(rootView, id);
      if (shortDramaToolbar == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned views. The cast to CoordinatorLayout happens
      // here, after the child checks, so a missing child is reported before a wrong root type.
      return new ActivityShortDramaSearchBinding((CoordinatorLayout) rootView, shortDramaAppBar,
          shortDramaContent, shortDramaEmptyView, shortDramaHeader, shortDramaInput,
          shortDramaProgress, shortDramaResultList, shortDramaSearchButton, shortDramaSourceList,
          shortDramaSummary, shortDramaToolbar);
    }
    // For example, if shortDramaProgress is absent, the break leaves id at R.id.shortDramaProgress
    // and getResourceName turns it into that entry's full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
