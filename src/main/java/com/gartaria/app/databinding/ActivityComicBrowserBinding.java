/*
 * Holds typed references to the views of the activity_comic_browser layout, so callers reach them
 * without their own id lookups. Either inflate method builds the layout without attaching it and
 * passes the root to bind. bind looks up thirteen ids under that root in a fixed order and
 * constructs the binding only once every one is found. The first id that cannot be found ends the
 * lookup and becomes a NullPointerException naming that id. A layout that loses or renames any of
 * these views therefore fails when it is bound, not later when a field is read.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gartaria.app.R;

/**
 * Instances come only from bind, since the constructor is private. Every field is final, so a
 * binding keeps pointing at the views found by the bind call that created it.
 */
public final class ActivityComicBrowserBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, whose return type is narrowed from View to
   * ConstraintLayout, matching the cast made in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout comicAppBar;

  @NonNull
  public final RecyclerView comicRecycler;

  @NonNull
  public final SwipeRefreshLayout comicRefresh;

  @NonNull
  public final MaterialButton comicRetryButton;

  @NonNull
  public final MaterialButton comicSearchButton;

  @NonNull
  public final LinearLayout comicSearchContainer;

  @NonNull
  public final TextInputEditText comicSearchInput;

  @NonNull
  public final TextInputLayout comicSearchLayout;

  @NonNull
  public final TextView comicStateMessage;

  @NonNull
  public final ProgressBar comicStateProgress;

  @NonNull
  public final LinearLayout comicStateView;

  @NonNull
  public final MaterialToolbar comicToolbar;

  @NonNull
  public final View statusBarSpacer;

  private ActivityComicBrowserBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout comicAppBar, @NonNull RecyclerView comicRecycler,
      @NonNull SwipeRefreshLayout comicRefresh, @NonNull MaterialButton comicRetryButton,
      @NonNull MaterialButton comicSearchButton, @NonNull LinearLayout comicSearchContainer,
      @NonNull TextInputEditText comicSearchInput, @NonNull TextInputLayout comicSearchLayout,
      @NonNull TextView comicStateMessage, @NonNull ProgressBar comicStateProgress,
      @NonNull LinearLayout comicStateView, @NonNull MaterialToolbar comicToolbar,
      @NonNull View statusBarSpacer) {
    this.rootView = rootView;
    this.comicAppBar = comicAppBar;
    this.comicRecycler = comicRecycler;
    this.comicRefresh = comicRefresh;
    this.comicRetryButton = comicRetryButton;
    this.comicSearchButton = comicSearchButton;
    this.comicSearchContainer = comicSearchContainer;
    this.comicSearchInput = comicSearchInput;
    this.comicSearchLayout = comicSearchLayout;
    this.comicStateMessage = comicStateMessage;
    this.comicStateProgress = comicStateProgress;
    this.comicStateView = comicStateView;
    this.comicToolbar = comicToolbar;
    this.statusBarSpacer = statusBarSpacer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityComicBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout params from, so the root's
    // layout_ attributes from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityComicBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, even when attaching is requested. The parent, if given, only
    // shapes the root's layout params, and the inflater returns the layout's own root rather than
    // the parent, which is what bind must receive.
    View root = inflater.inflate(R.layout.activity_comic_browser, parent, false);
    // attachToParent true requires a non-null parent; with a null parent, addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityComicBrowserBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Lookups run in a fixed order, so when several views are missing only the earliest is
    // reported. For example, with comicRefresh and comicToolbar both absent, the break happens
    // with id holding R.id.comicRefresh, and the comicToolbar lookup never runs.
    missingId: {
      id = R.id.comicAppBar;
      AppBarLayout comicAppBar = ViewBindings.findChildViewById(rootView, id);
      if (comicAppBar == null) {
        break missingId;
      }

      id = R.id.comicRecycler;
      RecyclerView comicRecycler = ViewBindings.findChildViewById(rootView, id);
      if (comicRecycler == null) {
        break missingId;
      }

      id = R.id.comicRefresh;
      SwipeRefreshLayout comicRefresh = ViewBindings.findChildViewById(rootView, id);
      if (comicRefresh == null) {
        break missingId;
      }

      id = R.id.comicRetryButton;
      MaterialButton comicRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (comicRetryButton == null) {
        break missingId;
      }

      id = R.id.comicSearchButton;
      MaterialButton comicSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (comicSearchButton == null) {
        break missingId;
      }

      id = R.id.comicSearchContainer;
      LinearLayout comicSearchContainer = ViewBindings.findChildViewById(rootView, id);
      if (comicSearchContainer == null) {
        break missingId;
      }

      id = R.id.comicSearchInput;
      TextInputEditText comicSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (comicSearchInput == null) {
        break missingId;
      }

      id = R.id.comicSearchLayout;
      TextInputLayout comicSearchLayout = ViewBindings.findChildViewById(rootView, id);
      if (comicSearchLayout == null) {
        break missingId;
      }

      id = R.id.comicStateMessage;
      TextView comicStateMessage = ViewBindings.findChildViewById(rootView, id);
      if (comicStateMessage == null) {
        break missingId;
      }

      id = R.id.comicStateProgress;
      ProgressBar comicStateProgress = ViewBindings.findChildViewById(rootView, id);
      if (comicStateProgress == null) {
        break missingId;
      }

      id = R.id.comicStateView;
      LinearLayout comicStateView = ViewBindings.findChildViewById(rootView, id);
      if (comicStateView == null) {
        break missingId;
      }

      id = R.id.comicToolbar;
      MaterialToolbar comicToolbar = ViewBindings.findChildViewById(rootView, id);
      if (comicToolbar == null) {
        break missingId;
      }

      id = R.id.statusBarSpacer;
      View statusBarSpacer = ViewBindings.findChildViewById(rootView, id);
      if (statusBarSpacer == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups returned views. The cast requires the layout's
      // root to be a ConstraintLayout; any other root type fails here with ClassCastException.
      return new ActivityComicBrowserBinding((ConstraintLayout) rootView, comicAppBar, comicRecycler,
          comicRefresh, comicRetryButton, comicSearchButton, comicSearchContainer, comicSearchInput,
          comicSearchLayout, comicStateMessage, comicStateProgress, comicStateView, comicToolbar,
          statusBarSpacer);
    }
    // Turns the saved numeric id back into a resource name of the form package:id/comicRefresh for
    // the message. getResourceName throws Resources.NotFoundException if these resources do not
    // know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, which keeps the NonNull promise made by bind and by every
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
