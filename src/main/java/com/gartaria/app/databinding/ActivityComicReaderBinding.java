/*
 * Gives typed access to the nine views of the activity_comic_reader layout. Both inflate overloads
 * inflate the layout unattached and hand its root to bind. bind finds each id beneath the root in
 * a fixed order and builds the binding only when none is missing. A missing view stops the lookup
 * and raises a NullPointerException that names its id, so a mismatch between this class and the
 * layout shows up as soon as the layout is bound.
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
import com.gartaria.app.R;

/**
 * The constructor is private, so bind is the only way to get an instance, and each view field is
 * final.
 */
public final class ActivityComicReaderBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as ConstraintLayout, the same type bind casts the root to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout readerAppBar;

  @NonNull
  public final RecyclerView readerRecycler;

  @NonNull
  public final SwipeRefreshLayout readerRefresh;

  @NonNull
  public final MaterialButton readerRetryButton;

  @NonNull
  public final TextView readerStateMessage;

  @NonNull
  public final ProgressBar readerStateProgress;

  @NonNull
  public final LinearLayout readerStateView;

  @NonNull
  public final View readerStatusSpacer;

  @NonNull
  public final MaterialToolbar readerToolbar;

  private ActivityComicReaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout readerAppBar, @NonNull RecyclerView readerRecycler,
      @NonNull SwipeRefreshLayout readerRefresh, @NonNull MaterialButton readerRetryButton,
      @NonNull TextView readerStateMessage, @NonNull ProgressBar readerStateProgress,
      @NonNull LinearLayout readerStateView, @NonNull View readerStatusSpacer,
      @NonNull MaterialToolbar readerToolbar) {
    this.rootView = rootView;
    this.readerAppBar = readerAppBar;
    this.readerRecycler = readerRecycler;
    this.readerRefresh = readerRefresh;
    this.readerRetryButton = readerRetryButton;
    this.readerStateMessage = readerStateMessage;
    this.readerStateProgress = readerStateProgress;
    this.readerStateView = readerStateView;
    this.readerStatusSpacer = readerStatusSpacer;
    this.readerToolbar = readerToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityComicReaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root's layout_ attributes do not become
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityComicReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's root, not the parent. The
    // parent, when given, only supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_comic_reader, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityComicReaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // The order of lookups decides the error. With readerRecycler and readerToolbar both absent,
    // the break happens at readerRecycler, so only that id is reported.
    missingId: {
      id = R.id.readerAppBar;
      AppBarLayout readerAppBar = ViewBindings.findChildViewById(rootView, id);
      if (readerAppBar == null) {
        break missingId;
      }

      id = R.id.readerRecycler;
      RecyclerView readerRecycler = ViewBindings.findChildViewById(rootView, id);
      if (readerRecycler == null) {
        break missingId;
      }

      id = R.id.readerRefresh;
      SwipeRefreshLayout readerRefresh = ViewBindings.findChildViewById(rootView, id);
      if (readerRefresh == null) {
        break missingId;
      }

      id = R.id.readerRetryButton;
      MaterialButton readerRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (readerRetryButton == null) {
        break missingId;
      }

      id = R.id.readerStateMessage;
      TextView readerStateMessage = ViewBindings.findChildViewById(rootView, id);
      if (readerStateMessage == null) {
        break missingId;
      }

      id = R.id.readerStateProgress;
      ProgressBar readerStateProgress = ViewBindings.findChildViewById(rootView, id);
      if (readerStateProgress == null) {
        break missingId;
      }

      id = R.id.readerStateView;
      LinearLayout readerStateView = ViewBindings.findChildViewById(rootView, id);
      if (readerStateView == null) {
        break missingId;
      }

      id = R.id.readerStatusSpacer;
      View readerStatusSpacer = ViewBindings.findChildViewById(rootView, id);
      if (readerStatusSpacer == null) {
        break missingId;
      }

      id = R.id.readerToolbar;
      MaterialToolbar readerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (readerToolbar == null) {
        break missingId;
      }

      // Runs only after all nine lookups returned views. The cast then requires the root to be a
      // ConstraintLayout, or it throws ClassCastException.
      return new ActivityComicReaderBinding((ConstraintLayout) rootView, readerAppBar,
          readerRecycler, readerRefresh, readerRetryButton, readerStateMessage, readerStateProgress,
          readerStateView, readerStatusSpacer, readerToolbar);
    }
    // Converts the saved id to its resource name, in the form package:id/entry, for a readable
    // message. An id unknown to these resources makes getResourceName throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
