/*
 * Gives typed access to the activity_leaderboard layout, whose root is a CoordinatorLayout holding
 * an app bar, a toolbar, tabs and a list. bind looks up four ids beneath the root in a fixed order
 * and also exposes the root itself as rootContainer. A missing id ends binding with a
 * NullPointerException naming that id.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.gartaria.app.R;

public final class ActivityLeaderboardBinding implements ViewBinding {
  /**
   * Returned by getRoot as a CoordinatorLayout, the type bind casts the root to.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RecyclerView leaderboardList;

  @NonNull
  public final TabLayout leaderboardTabs;

  /**
   * Same object as rootView. bind takes it from the root by cast, with no id lookup.
   */
  @NonNull
  public final CoordinatorLayout rootContainer;

  @NonNull
  public final MaterialToolbar topAppBar;

  private ActivityLeaderboardBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull RecyclerView leaderboardList,
      @NonNull TabLayout leaderboardTabs, @NonNull CoordinatorLayout rootContainer,
      @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.leaderboardList = leaderboardList;
    this.leaderboardTabs = leaderboardTabs;
    this.rootContainer = rootContainer;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLeaderboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so no layout params are built for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLeaderboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout's root for bind rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_leaderboard, parent, false);
    // A true attachToParent requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLeaderboardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // If leaderboardTabs and topAppBar are both absent, the break at leaderboardTabs reports only
    // that id.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.leaderboardList;
      RecyclerView leaderboardList = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardList == null) {
        break missingId;
      }

      id = R.id.leaderboardTabs;
      TabLayout leaderboardTabs = ViewBindings.findChildViewById(rootView, id);
      if (leaderboardTabs == null) {
        break missingId;
      }

      // This step does not change id, since no lookup happens. A root that is not a
      // CoordinatorLayout throws ClassCastException here, before topAppBar is looked up.
      CoordinatorLayout rootContainer = (CoordinatorLayout) rootView;

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      // Reached only after all four lookups found their views. The root and rootContainer
      // arguments are the same view.
      return new ActivityLeaderboardBinding((CoordinatorLayout) rootView, appBar, leaderboardList,
          leaderboardTabs, rootContainer, topAppBar);
    }
    // Resolves the id held at the break to its resource name for the message. An id the resources
    // do not know makes getResourceName throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
