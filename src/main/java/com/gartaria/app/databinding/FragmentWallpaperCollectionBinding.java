/*
 * Holds typed references to the views of the fragment_wallpaper_collection layout: three
 * RecyclerViews, two ImageViews, a card, a spacer View and state containers under a
 * ConstraintLayout root. inflate creates the view tree and delegates to bind, which resolves each
 * required child in a fixed order. When every child is found, bind builds the binding; otherwise
 * it throws a NullPointerException naming the first missing id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

/**
 * Only bind can create an instance, so every field is non-null once a binding exists.
 */
public final class FragmentWallpaperCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final RecyclerView categoryRecyclerView;

  @NonNull
  public final ImageView leftlinear;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView rightlinear;

  @NonNull
  public final LinearLayout statetb;

  @NonNull
  public final ConstraintLayout statewu;

  @NonNull
  public final TextView statewz;

  /**
   * Declared as plain View, so any view class carrying the statusBarSpacer id satisfies bind.
   */
  @NonNull
  public final View statusBarSpacer;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final MaterialCardView tabcardview;

  /**
   * tabrecyclerview, categoryRecyclerView and recyclerView are three distinct views with separate
   * ids, and each one is required.
   */
  @NonNull
  public final RecyclerView tabrecyclerview;

  @NonNull
  public final MaterialToolbar topAppBar;

  private FragmentWallpaperCollectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull RecyclerView categoryRecyclerView,
      @NonNull ImageView leftlinear, @NonNull RecyclerView recyclerView,
      @NonNull ImageView rightlinear, @NonNull LinearLayout statetb,
      @NonNull ConstraintLayout statewu, @NonNull TextView statewz, @NonNull View statusBarSpacer,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull MaterialCardView tabcardview,
      @NonNull RecyclerView tabrecyclerview, @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.categoryRecyclerView = categoryRecyclerView;
    this.leftlinear = leftlinear;
    this.recyclerView = recyclerView;
    this.rightlinear = rightlinear;
    this.statetb = statetb;
    this.statewu = statewu;
    this.statewz = statewz;
    this.statusBarSpacer = statusBarSpacer;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tabcardview = tabcardview;
    this.tabrecyclerview = tabrecyclerview;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWallpaperCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the caller to add getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWallpaperCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root LayoutParams from parent while returning the root
    // itself to bind.
    View root = inflater.inflate(R.layout.fragment_wallpaper_collection, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWallpaperCollectionBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out and its ID is reported.
    int id;
    // A break leaves the id of the missing view in id; for example, if leftlinear is absent, the
    // break happens with id equal to R.id.leftlinear and the throw reports that id.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // The resource id is category_recycler_view while the field is categoryRecyclerView, so a
      // missing view here is reported as category_recycler_view.
      id = R.id.category_recycler_view;
      RecyclerView categoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (categoryRecyclerView == null) {
        break missingId;
      }

      id = R.id.leftlinear;
      ImageView leftlinear = ViewBindings.findChildViewById(rootView, id);
      if (leftlinear == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.rightlinear;
      ImageView rightlinear = ViewBindings.findChildViewById(rootView, id);
      if (rightlinear == null) {
        break missingId;
      }

      id = R.id.statetb;
      LinearLayout statetb = ViewBindings.findChildViewById(rootView, id);
      if (statetb == null) {
        break missingId;
      }

      id = R.id.statewu;
      ConstraintLayout statewu = ViewBindings.findChildViewById(rootView, id);
      if (statewu == null) {
        break missingId;
      }

      id = R.id.statewz;
      TextView statewz = ViewBindings.findChildViewById(rootView, id);
      if (statewz == null) {
        break missingId;
      }

      id = R.id.statusBarSpacer;
      View statusBarSpacer = ViewBindings.findChildViewById(rootView, id);
      if (statusBarSpacer == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tabcardview;
      // Typed as MaterialCardView, so a plain card or other view under this id throws
      // ClassCastException at this assignment instead of breaking out.
      MaterialCardView tabcardview = ViewBindings.findChildViewById(rootView, id);
      if (tabcardview == null) {
        break missingId;
      }

      id = R.id.tabrecyclerview;
      RecyclerView tabrecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (tabrecyclerview == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // Requires the root element to be a ConstraintLayout; the arguments follow the same order as
      // the lookups and the constructor parameters.
      return new FragmentWallpaperCollectionBinding((ConstraintLayout) rootView, appBarLayout,
          categoryRecyclerView, leftlinear, recyclerView, rightlinear, statetb, statewu, statewz,
          statusBarSpacer, swipeRefreshLayout, tabcardview, tabrecyclerview, topAppBar);
    }
    // The message names the view in full, for example com.gartaria.app:id/tabrecyclerview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
