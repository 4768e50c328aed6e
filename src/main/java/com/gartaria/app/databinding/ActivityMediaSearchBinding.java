/*
 * Gives typed access to the views of the activity_media_search layout, so callers do not have to
 * look each one up themselves. A caller can get an instance in two ways: through one of the
 * inflate methods, which inflate the layout and then call bind, or by handing a root that is
 * already inflated straight to bind. bind looks up all fifteen child views by id in a fixed order
 * and builds an instance only if every lookup succeeds. Otherwise it throws a NullPointerException
 * that names the first id it could not find. The root must be a CoordinatorLayout, because bind
 * casts it to that type.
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

public final class ActivityMediaSearchBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot, which returns it typed as CoordinatorLayout
   * instead of a plain View.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final View mediaDivider;

  @NonNull
  public final AppBarLayout mediaSearchAppBar;

  @NonNull
  public final MaterialButton mediaSearchButton;

  @NonNull
  public final ConstraintLayout mediaSearchContent;

  @NonNull
  public final LinearLayout mediaSearchHeader;

  @NonNull
  public final TextInputEditText mediaSearchInput;

  @NonNull
  public final ProgressBar mediaSearchLoading;

  @NonNull
  public final TextView mediaSearchSummary;

  @NonNull
  public final MaterialToolbar mediaSearchToolbar;

  @NonNull
  public final TextView mediaSourceEmpty;

  @NonNull
  public final RecyclerView mediaSourceList;

  @NonNull
  public final TextView mediaSourceSubtitle;

  @NonNull
  public final TextView mediaVideoEmpty;

  @NonNull
  public final RecyclerView mediaVideoList;

  @NonNull
  public final TextView mediaVideoSubtitle;

  /**
   * Private, so bind is the only way to create an instance, and bind calls this only after every
   * lookup has returned a non-null view; that ordering is what makes the NonNull marks on all the
   * public fields hold.
   */
  private ActivityMediaSearchBinding(@NonNull CoordinatorLayout rootView, @NonNull View mediaDivider,
      @NonNull AppBarLayout mediaSearchAppBar, @NonNull MaterialButton mediaSearchButton,
      @NonNull ConstraintLayout mediaSearchContent, @NonNull LinearLayout mediaSearchHeader,
      @NonNull TextInputEditText mediaSearchInput, @NonNull ProgressBar mediaSearchLoading,
      @NonNull TextView mediaSearchSummary, @NonNull MaterialToolbar mediaSearchToolbar,
      @NonNull TextView mediaSourceEmpty, @NonNull RecyclerView mediaSourceList,
      @NonNull TextView mediaSourceSubtitle, @NonNull TextView mediaVideoEmpty,
      @NonNull RecyclerView mediaVideoList, @NonNull TextView mediaVideoSubtitle) {
    this.rootView = rootView;
    this.mediaDivider = mediaDivider;
    this.mediaSearchAppBar = mediaSearchAppBar;
    this.mediaSearchButton = mediaSearchButton;
    this.mediaSearchContent = mediaSearchContent;
    this.mediaSearchHeader = mediaSearchHeader;
    this.mediaSearchInput = mediaSearchInput;
    this.mediaSearchLoading = mediaSearchLoading;
    this.mediaSearchSummary = mediaSearchSummary;
    this.mediaSearchToolbar = mediaSearchToolbar;
    this.mediaSourceEmpty = mediaSourceEmpty;
    this.mediaSourceList = mediaSourceList;
    this.mediaSourceSubtitle = mediaSourceSubtitle;
    this.mediaVideoEmpty = mediaVideoEmpty;
    this.mediaVideoList = mediaVideoList;
    this.mediaVideoSubtitle = mediaVideoSubtitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets default layout params instead of
   * params shaped by a parent.
   */
  @NonNull
  public static ActivityMediaSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because it is used directly for addView.
   */
  @NonNull
  public static ActivityMediaSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params for the root.
    // Attachment is left false here and done by the addView below, so root stays the layout's own
    // root and not the parent.
    View root = inflater.inflate(R.layout.activity_media_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A freshly inflated view also goes through bind, so a layout that lacks one of the ids fails
    // here with the same missing-view error.
    return bind(root);
  }

  /**
   * Accepts any view whose children carry these ids, for example one that was inflated elsewhere;
   * lookups search the children of rootView.
   */
  @NonNull
  public static ActivityMediaSearchBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id, which is reported below.
    int id;
    // Lookups run in field order, so the first gap in that order is the one reported. For example,
    // if both mediaSearchInput and mediaVideoList are missing, the block breaks at
    // mediaSearchInput and mediaVideoList is never checked.
    missingId: {
      // id is set before each lookup so that, on a break, it holds exactly the id whose view was
      // not found.
      id = R.id.mediaDivider;
      View mediaDivider = ViewBindings.findChildViewById(rootView, id);
      if (mediaDivider == null) {
        break missingId;
      }

      id = R.id.mediaSearchAppBar;
      AppBarLayout mediaSearchAppBar = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchAppBar == null) {
        break missingId;
      }

      id = R.id.mediaSearchButton;
      MaterialButton mediaSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchButton == null) {
        break missingId;
      }

      id = R.id.mediaSearchContent;
      ConstraintLayout mediaSearchContent = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchContent == null) {
        break missingId;
      }

      id = R.id.mediaSearchHeader;
      LinearLayout mediaSearchHeader = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchHeader == null) {
        break missingId;
      }

      id = R.id.mediaSearchInput;
      TextInputEditText mediaSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchInput == null) {
        break missingId;
      }

      id = R.id.mediaSearchLoading;
      ProgressBar mediaSearchLoading = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchLoading == null) {
        break missingId;
      }

      id = R.id.mediaSearchSummary;
      TextView mediaSearchSummary = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchSummary == null) {
        break missingId;
      }

      id = R.id.mediaSearchToolbar;
      MaterialToolbar mediaSearchToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mediaSearchToolbar == null) {
        break missingId;
      }

      id = R.id.mediaSourceEmpty;
      TextView mediaSourceEmpty = ViewBindings.findChildViewById(rootView, id);
      if (mediaSourceEmpty == null) {
        break missingId;
      }

      id = R.id.mediaSourceList;
      RecyclerView mediaSourceList = ViewBindings.findChildViewById(rootView, id);
      if (mediaSourceList == null) {
        break missingId;
      }

      id = R.id.mediaSourceSubtitle;
      TextView mediaSourceSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (mediaSourceSubtitle == null) {
        break missingId;
      }

      id = R.id.mediaVideoEmpty;
      TextView mediaVideoEmpty = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoEmpty == null) {
        break missingId;
      }

      id = R.id.mediaVideoList;
      RecyclerView mediaVideoList = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoList == null) {
        break missingId;
      }

      id = R.id.mediaVideoSubtitle;
      TextView mediaVideoSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (mediaVideoSubtitle == null) {
        break missingId;
      }

      // All fifteen children are known to be non-null at this point. The cast throws
      // ClassCastException, not the missing-view error, if rootView is not a CoordinatorLayout.
      return new ActivityMediaSearchBinding((CoordinatorLayout) rootView, mediaDivider,
          mediaSearchAppBar, mediaSearchButton, mediaSearchContent, mediaSearchHeader,
          mediaSearchInput, mediaSearchLoading, mediaSearchSummary, mediaSearchToolbar,
          mediaSourceEmpty, mediaSourceList, mediaSourceSubtitle, mediaVideoEmpty, mediaVideoList,
          mediaVideoSubtitle);
    }
    // Reached only through a break. getResourceName turns the int id into its resource name, so a
    // missing mediaSearchInput is reported by name instead of as a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is a fixed prefix joined to that name. It signals a mismatch between layout and
    // class, not a null argument.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
