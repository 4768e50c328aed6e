/*
 * Holds typed references to the views of the activity_about_author layout. inflate builds the
 * layout and passes its root to bind. bind looks up each required child by id in a fixed order and
 * throws as soon as one is missing. getRoot returns the root, which must be a ConstraintLayout
 * because bind casts it to one.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.gartaria.app.R;

public final class ActivityAboutAuthorBinding implements ViewBinding {
  /**
   * The same object as main; kept separately to back getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView authorAvatarView;

  @NonNull
  public final TextView authorBioView;

  @NonNull
  public final TextView authorNameView;

  @NonNull
  public final LinearLayout authorPostsContainer;

  @NonNull
  public final TextView authorPostsEmptyView;

  @NonNull
  public final TextView authorPostsHeader;

  @NonNull
  public final SwipeRefreshLayout authorRefreshLayout;

  /**
   * The layout root itself, not a child found by id.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final MaterialToolbar topAppBar;

  private ActivityAboutAuthorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageView authorAvatarView,
      @NonNull TextView authorBioView, @NonNull TextView authorNameView,
      @NonNull LinearLayout authorPostsContainer, @NonNull TextView authorPostsEmptyView,
      @NonNull TextView authorPostsHeader, @NonNull SwipeRefreshLayout authorRefreshLayout,
      @NonNull ConstraintLayout main, @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.authorAvatarView = authorAvatarView;
    this.authorBioView = authorBioView;
    this.authorNameView = authorNameView;
    this.authorPostsContainer = authorPostsContainer;
    this.authorPostsEmptyView = authorPostsEmptyView;
    this.authorPostsHeader = authorPostsHeader;
    this.authorRefreshLayout = authorRefreshLayout;
    this.main = main;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's own layout_ attributes have nothing to resolve against, so
   * LayoutInflater drops them.
   */
  @NonNull
  public static ActivityAboutAuthorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutAuthorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false and attaches by hand below, so the parent only supplies layout
    // params and bind always receives the inflated root rather than the parent. Passing
    // attachToParent as true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_about_author, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutAuthorBinding bind(@NonNull View rootView) {
    // Holds the id being checked, so the error after the block names exactly the view that was
    // missing.
    int id;
    // Any break leaves this block and falls through to the throw; the return at its end is reached
    // only when every lookup succeeded.
    missingId: {
      id = R.id.appBarLayout;
      // findChildViewById searches the root's descendants and returns null when none has this id.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.authorAvatarView;
      ImageView authorAvatarView = ViewBindings.findChildViewById(rootView, id);
      if (authorAvatarView == null) {
        break missingId;
      }

      id = R.id.authorBioView;
      TextView authorBioView = ViewBindings.findChildViewById(rootView, id);
      if (authorBioView == null) {
        break missingId;
      }

      id = R.id.authorNameView;
      TextView authorNameView = ViewBindings.findChildViewById(rootView, id);
      if (authorNameView == null) {
        break missingId;
      }

      id = R.id.authorPostsContainer;
      LinearLayout authorPostsContainer = ViewBindings.findChildViewById(rootView, id);
      if (authorPostsContainer == null) {
        break missingId;
      }

      id = R.id.authorPostsEmptyView;
      TextView authorPostsEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (authorPostsEmptyView == null) {
        break missingId;
      }

      id = R.id.authorPostsHeader;
      TextView authorPostsHeader = ViewBindings.findChildViewById(rootView, id);
      if (authorPostsHeader == null) {
        break missingId;
      }

      id = R.id.authorRefreshLayout;
      SwipeRefreshLayout authorRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (authorRefreshLayout == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException instead of the
      // missing-view error.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      return new ActivityAboutAuthorBinding((ConstraintLayout) rootView, appBarLayout,
          authorAvatarView, authorBioView, authorNameView, authorPostsContainer,
          authorPostsEmptyView, authorPostsHeader, authorRefreshLayout, main, topAppBar);
    }
    // getResourceName gives the full name, for example com.gartaria.app:id/topAppBar, which makes
    // the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
