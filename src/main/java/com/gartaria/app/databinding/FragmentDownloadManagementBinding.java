/*
 * Wraps the views of the fragment_download_management layout so callers reach them through typed
 * fields instead of repeated id lookups. Either inflate overload inflates the layout and hands its
 * root to bind. bind looks up seven required children in a fixed order, casts the root to
 * ConstraintLayout and passes everything to the private constructor. If a child is absent, bind
 * stops at the first missing one and throws, so a returned binding has every field set.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.gartaria.app.R;

/**
 * Instances come only from bind because the constructor is private, and the final fields keep
 * pointing at the views of that one inflated tree.
 */
public final class FragmentDownloadManagementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout statetb;

  @NonNull
  public final ConstraintLayout statewu;

  @NonNull
  public final TextView statewz;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final MaterialToolbar topAppBar;

  private FragmentDownloadManagementBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayout statetb, @NonNull ConstraintLayout statewu, @NonNull TextView statewz,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.recyclerView = recyclerView;
    this.statetb = statetb;
    this.statewu = statewu;
    this.statewz = statewz;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDownloadManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater has nothing to build LayoutParams from, so layout_
    // attributes on the layout's root element do not take effect here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDownloadManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent supply LayoutParams for the root, while inflate
    // returns the inflated root itself rather than the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.fragment_download_management, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDownloadManagementBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out and its ID is reported.
    int id;
    // A failed lookup leaves id holding the id that failed and jumps past this block to the throw;
    // for example, if appBarLayout is found but recyclerView is not, id is R.id.recyclerView when
    // the break runs.
    missingId: {
      id = R.id.appBarLayout;
      // The lookup result is generic, so a view with this id but of another class fails with
      // ClassCastException at this assignment, before the null check.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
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

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout; any other root type
      // throws ClassCastException here after every lookup has passed.
      return new FragmentDownloadManagementBinding((ConstraintLayout) rootView, appBarLayout,
          recyclerView, statetb, statewu, statewz, swipeRefreshLayout, topAppBar);
    }
    // getResourceName gives the full name, such as com.gartaria.app:id/statewz, so the message names
    // the exact view that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
