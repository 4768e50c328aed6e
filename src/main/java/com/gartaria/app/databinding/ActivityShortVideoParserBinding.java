/*
 * Gives typed access to the views of the activity_short_video_parser layout. That layout holds a
 * URL input, parse, clear, play and download buttons, balance and cost texts, and a result card
 * with its cover, title and type. The inflate methods inflate the layout and then call bind, which
 * can also be used on its own with a root that is already inflated. bind looks up all sixteen
 * child views by id in field order and builds an instance only when none is missing; the first
 * missing id is named in a NullPointerException. The root has to be a CoordinatorLayout for the
 * final cast to succeed.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.gartaria.app.R;

public final class ActivityShortVideoParserBinding implements ViewBinding {
  /**
   * Private and exposed only by getRoot. bind sets it by casting the given root, not through an id
   * lookup.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final TextView shortVideoBalance;

  @NonNull
  public final MaterialButton shortVideoClearButton;

  @NonNull
  public final TextView shortVideoCost;

  @NonNull
  public final MaterialButton shortVideoDownloadButton;

  @NonNull
  public final TextView shortVideoIntro;

  @NonNull
  public final MaterialButton shortVideoParseButton;

  @NonNull
  public final TextView shortVideoPlatforms;

  @NonNull
  public final MaterialButton shortVideoPlayButton;

  /**
   * The result card and the views found by the shortVideoResult ids below are separate fields.
   * Each is resolved on its own against rootView's children, and none is reached through another.
   */
  @NonNull
  public final MaterialCardView shortVideoResultCard;

  @NonNull
  public final ImageView shortVideoResultCover;

  @NonNull
  public final TextView shortVideoResultTitle;

  @NonNull
  public final TextView shortVideoResultType;

  @NonNull
  public final TextInputEditText shortVideoUrlInput;

  /**
   * Bound through the plain id R.id.toolbar, so whatever view carries that id among the root's
   * children is the one that gets cast and stored here.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so only bind constructs this, and it does so only after all sixteen lookups have
   * returned non-null views.
   */
  private ActivityShortVideoParserBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull NestedScrollView contentScroll,
      @NonNull TextView shortVideoBalance, @NonNull MaterialButton shortVideoClearButton,
      @NonNull TextView shortVideoCost, @NonNull MaterialButton shortVideoDownloadButton,
      @NonNull TextView shortVideoIntro, @NonNull MaterialButton shortVideoParseButton,
      @NonNull TextView shortVideoPlatforms, @NonNull MaterialButton shortVideoPlayButton,
      @NonNull MaterialCardView shortVideoResultCard, @NonNull ImageView shortVideoResultCover,
      @NonNull TextView shortVideoResultTitle, @NonNull TextView shortVideoResultType,
      @NonNull TextInputEditText shortVideoUrlInput, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.contentScroll = contentScroll;
    this.shortVideoBalance = shortVideoBalance;
    this.shortVideoClearButton = shortVideoClearButton;
    this.shortVideoCost = shortVideoCost;
    this.shortVideoDownloadButton = shortVideoDownloadButton;
    this.shortVideoIntro = shortVideoIntro;
    this.shortVideoParseButton = shortVideoParseButton;
    this.shortVideoPlatforms = shortVideoPlatforms;
    this.shortVideoPlayButton = shortVideoPlayButton;
    this.shortVideoResultCard = shortVideoResultCard;
    this.shortVideoResultCover = shortVideoResultCover;
    this.shortVideoResultTitle = shortVideoResultTitle;
    this.shortVideoResultType = shortVideoResultType;
    this.shortVideoUrlInput = shortVideoUrlInput;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root keeps default layout params and is attached nowhere.
   */
  @NonNull
  public static ActivityShortVideoParserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because it is used directly for addView.
   */
  @NonNull
  public static ActivityShortVideoParserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below rather than the inflater, so the returned root is the
    // layout's own root and not the parent it was added to.
    View root = inflater.inflate(R.layout.activity_short_video_parser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with NullPointerException on the first absent child id, and with ClassCastException if
   * every child is found but rootView is not a CoordinatorLayout.
   */
  @NonNull
  public static ActivityShortVideoParserBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id, which is reported below.
    int id;
    // Every lookup follows the same pattern: set id, find the view, and break on null. Because of
    // that, id at the break always names the failed lookup.
    missingId: {
      // Lookups run in field order starting here. If both appBarLayout and toolbar are missing,
      // only appBarLayout is reported, because the block ends at the first gap.
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.shortVideoBalance;
      TextView shortVideoBalance = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoBalance == null) {
        break missingId;
      }

      id = R.id.shortVideoClearButton;
      MaterialButton shortVideoClearButton = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoClearButton == null) {
        break missingId;
      }

      id = R.id.shortVideoCost;
      TextView shortVideoCost = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoCost == null) {
        break missingId;
      }

      id = R.id.shortVideoDownloadButton;
      MaterialButton shortVideoDownloadButton = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoDownloadButton == null) {
        break missingId;
      }

      id = R.id.shortVideoIntro;
      TextView shortVideoIntro = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoIntro == null) {
        break missingId;
      }

      id = R.id.shortVideoParseButton;
      MaterialButton shortVideoParseButton = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoParseButton == null) {
        break missingId;
      }

      id = R.id.shortVideoPlatforms;
      TextView shortVideoPlatforms = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoPlatforms == null) {
        break missingId;
      }

      id = R.id.shortVideoPlayButton;
      MaterialButton shortVideoPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoPlayButton == null) {
        break missingId;
      }

      id = R.id.shortVideoResultCard;
      MaterialCardView shortVideoResultCard = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoResultCard == null) {
        break missingId;
      }

      id = R.id.shortVideoResultCover;
      ImageView shortVideoResultCover = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoResultCover == null) {
        break missingId;
      }

      id = R.id.shortVideoResultTitle;
      TextView shortVideoResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoResultTitle == null) {
        break missingId;
      }

      id = R.id.shortVideoResultType;
      TextView shortVideoResultType = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoResultType == null) {
        break missingId;
      }

      id = R.id.shortVideoUrlInput;
      TextInputEditText shortVideoUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (shortVideoUrlInput == null) {
        break missingId;
      }

      // This is the last lookup. The constructor below is reached only if this and all fifteen
      // earlier lookups found their views.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast runs only after every child has been found, so a wrong root type is reported only
      // when no child is missing.
      return new ActivityShortVideoParserBinding((CoordinatorLayout) rootView, appBarLayout,
          contentScroll, shortVideoBalance, shortVideoClearButton, shortVideoCost,
          shortVideoDownloadButton, shortVideoIntro, shortVideoParseButton, shortVideoPlatforms,
          shortVideoPlayButton, shortVideoResultCard, shortVideoResultCover, shortVideoResultTitle,
          shortVideoResultType, shortVideoUrlInput, toolbar);
    }
    // Only a break reaches this line. getResourceName maps the int id to its resource name, so a
    // missing shortVideoUrlInput is reported by name rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The fixed prefix is joined to that name, which makes a mismatch between this class and the
    // layout easy to find in the stack trace.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
