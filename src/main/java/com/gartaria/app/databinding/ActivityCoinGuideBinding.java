/*
 * Binds the activity_coin_guide layout to typed view fields. Either inflate overload inflates the
 * layout without attaching it and hands the root to bind. bind finds each required child by id and
 * stops at the first absent one with a NullPointerException that names it. When all are found it
 * returns a holder whose root is the ConstraintLayout.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.gartaria.app.R;

public final class ActivityCoinGuideBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the inflated root to ConstraintLayout, so the layout's top
   * element must be one or binding fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView coinGuideContent;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView taskEmptyView;

  @NonNull
  public final LinearLayout taskListContainer;

  @NonNull
  public final ProgressBar taskLoadingIndicator;

  @NonNull
  public final TextView taskLoginHint;

  @NonNull
  public final TextView taskSectionHeader;

  @NonNull
  public final MaterialToolbar topAppBar;

  private ActivityCoinGuideBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull TextView coinGuideContent,
      @NonNull LinearLayout contentContainer, @NonNull NestedScrollView scrollView,
      @NonNull TextView taskEmptyView, @NonNull LinearLayout taskListContainer,
      @NonNull ProgressBar taskLoadingIndicator, @NonNull TextView taskLoginHint,
      @NonNull TextView taskSectionHeader, @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.coinGuideContent = coinGuideContent;
    this.contentContainer = contentContainer;
    this.scrollView = scrollView;
    this.taskEmptyView = taskEmptyView;
    this.taskListContainer = taskListContainer;
    this.taskLoadingIndicator = taskLoadingIndicator;
    this.taskLoginHint = taskLoginHint;
    this.taskSectionHeader = taskSectionHeader;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCoinGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoinGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the result is always the layout root.
    // The manual addView then attaches it when asked, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_coin_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCoinGuideBinding bind(@NonNull View rootView) {
    // Last id looked up; after a failed lookup it still holds that view's id for the error
    // message.
    int id;
    // Labeled block used as a jump target: each break skips the remaining lookups and the
    // constructor call.
    missingId: {
      id = R.id.appBarLayout;
      // Lookups run in the constructor's argument order, so when several views are absent only the
      // first in this order is reported.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.coinGuideContent;
      TextView coinGuideContent = ViewBindings.findChildViewById(rootView, id);
      if (coinGuideContent == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.taskEmptyView;
      TextView taskEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (taskEmptyView == null) {
        break missingId;
      }

      id = R.id.taskListContainer;
      LinearLayout taskListContainer = ViewBindings.findChildViewById(rootView, id);
      if (taskListContainer == null) {
        break missingId;
      }

      id = R.id.taskLoadingIndicator;
      ProgressBar taskLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (taskLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.taskLoginHint;
      TextView taskLoginHint = ViewBindings.findChildViewById(rootView, id);
      if (taskLoginHint == null) {
        break missingId;
      }

      id = R.id.taskSectionHeader;
      TextView taskSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (taskSectionHeader == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // Reached only when all ten lookups found their views.
      return new ActivityCoinGuideBinding((ConstraintLayout) rootView, appBarLayout,
          coinGuideContent, contentContainer, scrollView, taskEmptyView, taskListContainer,
          taskLoadingIndicator, taskLoginHint, taskSectionHeader, topAppBar);
    }
    // Turns the numeric id into its resource name, such as com.gartaria.app:id/scrollView, so the
    // message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
