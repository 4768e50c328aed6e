/*
 * Gives typed access to the thirty-two required children of the fragment_profile layout, among
 * them fourteen MaterialButtons, plus its ConstraintLayout root. Callers inflate the layout
 * through either inflate overload, or call bind on a view they inflated themselves. bind checks
 * each child in a fixed sequence and either builds the binding through the private constructor or
 * throws a NullPointerException that names the first id it could not find. The fields are final
 * and public, so callers read them directly after construction.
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
import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

/**
 * Built only by bind, so no instance can exist with a missing child; each field below is non-null
 * for the life of the binding.
 */
public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView avatarView;

  @NonNull
  public final TextView bioView;

  @NonNull
  public final MaterialButton btnAboutAuthor;

  /**
   * btnAboutAuthorGuest, btnDownloadManagerGuest and btnHelpGuest each have their own id, separate
   * from btnAboutAuthor, btnDownloadManager and btnHelp; bind requires both members of each pair,
   * so the layout must contain all six buttons at the same time.
   */
  @NonNull
  public final MaterialButton btnAboutAuthorGuest;

  @NonNull
  public final MaterialButton btnCoinGuide;

  @NonNull
  public final MaterialButton btnDownloadManager;

  @NonNull
  public final MaterialButton btnDownloadManagerGuest;

  @NonNull
  public final MaterialButton btnEditProfile;

  @NonNull
  public final MaterialButton btnFeedback;

  @NonNull
  public final MaterialButton btnHelp;

  @NonNull
  public final MaterialButton btnHelpGuest;

  @NonNull
  public final MaterialButton btnLeaderboard;

  @NonNull
  public final MaterialButton btnLoginNow;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnRedeemCard;

  @NonNull
  public final MaterialButton btnSignIn;

  @NonNull
  public final LinearLayout coinBalanceContainer;

  @NonNull
  public final LinearLayout coinTotalContainer;

  @NonNull
  public final TextView coinsView;

  @NonNull
  public final TextView displayNameView;

  /**
   * loggedOutSection and profileSection are both required, so removing either container from the
   * layout makes bind throw.
   */
  @NonNull
  public final LinearLayout loggedOutSection;

  @NonNull
  public final TextView profileAdminBadge;

  @NonNull
  public final LinearLayout profileBadges;

  @NonNull
  public final TextView profileBanNotice;

  @NonNull
  public final TextView profileBannedBadge;

  /**
   * In this layout the SwipeRefreshLayout carries the id profileRefresh rather than
   * swipeRefreshLayout, so code reaching it must use this field.
   */
  @NonNull
  public final SwipeRefreshLayout profileRefresh;

  @NonNull
  public final LinearLayout profileSection;

  @NonNull
  public final MaterialToolbar profileToolbar;

  @NonNull
  public final TextView signInStreakView;

  @NonNull
  public final TextView totalEarnedView;

  @NonNull
  public final TextView usernameView;

  /**
   * Arguments arrive in the order bind looks them up; because many share a type, swapping two
   * MaterialButtons or two TextViews still compiles but wires fields to the wrong views.
   */
  private FragmentProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageView avatarView, @NonNull TextView bioView,
      @NonNull MaterialButton btnAboutAuthor, @NonNull MaterialButton btnAboutAuthorGuest,
      @NonNull MaterialButton btnCoinGuide, @NonNull MaterialButton btnDownloadManager,
      @NonNull MaterialButton btnDownloadManagerGuest, @NonNull MaterialButton btnEditProfile,
      @NonNull MaterialButton btnFeedback, @NonNull MaterialButton btnHelp,
      @NonNull MaterialButton btnHelpGuest, @NonNull MaterialButton btnLeaderboard,
      @NonNull MaterialButton btnLoginNow, @NonNull MaterialButton btnLogout,
      @NonNull MaterialButton btnRedeemCard, @NonNull MaterialButton btnSignIn,
      @NonNull LinearLayout coinBalanceContainer, @NonNull LinearLayout coinTotalContainer,
      @NonNull TextView coinsView, @NonNull TextView displayNameView,
      @NonNull LinearLayout loggedOutSection, @NonNull TextView profileAdminBadge,
      @NonNull LinearLayout profileBadges, @NonNull TextView profileBanNotice,
      @NonNull TextView profileBannedBadge, @NonNull SwipeRefreshLayout profileRefresh,
      @NonNull LinearLayout profileSection, @NonNull MaterialToolbar profileToolbar,
      @NonNull TextView signInStreakView, @NonNull TextView totalEarnedView,
      @NonNull TextView usernameView) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.avatarView = avatarView;
    this.bioView = bioView;
    this.btnAboutAuthor = btnAboutAuthor;
    this.btnAboutAuthorGuest = btnAboutAuthorGuest;
    this.btnCoinGuide = btnCoinGuide;
    this.btnDownloadManager = btnDownloadManager;
    this.btnDownloadManagerGuest = btnDownloadManagerGuest;
    this.btnEditProfile = btnEditProfile;
    this.btnFeedback = btnFeedback;
    this.btnHelp = btnHelp;
    this.btnHelpGuest = btnHelpGuest;
    this.btnLeaderboard = btnLeaderboard;
    this.btnLoginNow = btnLoginNow;
    this.btnLogout = btnLogout;
    this.btnRedeemCard = btnRedeemCard;
    this.btnSignIn = btnSignIn;
    this.coinBalanceContainer = coinBalanceContainer;
    this.coinTotalContainer = coinTotalContainer;
    this.coinsView = coinsView;
    this.displayNameView = displayNameView;
    this.loggedOutSection = loggedOutSection;
    this.profileAdminBadge = profileAdminBadge;
    this.profileBadges = profileBadges;
    this.profileBanNotice = profileBanNotice;
    this.profileBannedBadge = profileBannedBadge;
    this.profileRefresh = profileRefresh;
    this.profileSection = profileSection;
    this.profileToolbar = profileToolbar;
    this.signInStreakView = signInStreakView;
    this.totalEarnedView = totalEarnedView;
    this.usernameView = usernameView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that bind received and cast, narrowed from the View type
    // ViewBinding declares.
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not turned into LayoutParams and
    // the view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the inflated root even when parent is given; parent only
    // lends its LayoutParams type.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, because addView is called on it with
      // no check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one breaks out and its ID is reported.
    int id;
    // Each failed check breaks out of this labeled block with id still holding the id just tried,
    // so the code after the block knows which view was missing.
    missingId: {
      id = R.id.appBarLayout;
      // The result is assigned to AppBarLayout, so a view with this id but of another class throws
      // ClassCastException here rather than reaching the null check.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.avatarView;
      ImageView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.bioView;
      TextView bioView = ViewBindings.findChildViewById(rootView, id);
      if (bioView == null) {
        break missingId;
      }

      id = R.id.btnAboutAuthor;
      MaterialButton btnAboutAuthor = ViewBindings.findChildViewById(rootView, id);
      if (btnAboutAuthor == null) {
        break missingId;
      }

      // This is its own lookup; finding btnAboutAuthor above does not satisfy it.
      id = R.id.btnAboutAuthorGuest;
      MaterialButton btnAboutAuthorGuest = ViewBindings.findChildViewById(rootView, id);
      if (btnAboutAuthorGuest == null) {
        break missingId;
      }

      id = R.id.btnCoinGuide;
      MaterialButton btnCoinGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnCoinGuide == null) {
        break missingId;
      }

      id = R.id.btnDownloadManager;
      MaterialButton btnDownloadManager = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadManager == null) {
        break missingId;
      }

      id = R.id.btnDownloadManagerGuest;
      MaterialButton btnDownloadManagerGuest = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadManagerGuest == null) {
        break missingId;
      }

      id = R.id.btnEditProfile;
      MaterialButton btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btnFeedback;
      MaterialButton btnFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnFeedback == null) {
        break missingId;
      }

      // Only the first missing view in this sequence is reported; with both btnHelp and btnSignIn
      // absent, the break happens here and the message names btnHelp.
      id = R.id.btnHelp;
      MaterialButton btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.btnHelpGuest;
      MaterialButton btnHelpGuest = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpGuest == null) {
        break missingId;
      }

      id = R.id.btnLeaderboard;
      MaterialButton btnLeaderboard = ViewBindings.findChildViewById(rootView, id);
      if (btnLeaderboard == null) {
        break missingId;
      }

      id = R.id.btnLoginNow;
      MaterialButton btnLoginNow = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginNow == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnRedeemCard;
      MaterialButton btnRedeemCard = ViewBindings.findChildViewById(rootView, id);
      if (btnRedeemCard == null) {
        break missingId;
      }

      id = R.id.btnSignIn;
      MaterialButton btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.coinBalanceContainer;
      LinearLayout coinBalanceContainer = ViewBindings.findChildViewById(rootView, id);
      if (coinBalanceContainer == null) {
        break missingId;
      }

      id = R.id.coinTotalContainer;
      LinearLayout coinTotalContainer = ViewBindings.findChildViewById(rootView, id);
      if (coinTotalContainer == null) {
        break missingId;
      }

      id = R.id.coinsView;
      TextView coinsView = ViewBindings.findChildViewById(rootView, id);
      if (coinsView == null) {
        break missingId;
      }

      id = R.id.displayNameView;
      TextView displayNameView = ViewBindings.findChildViewById(rootView, id);
      if (displayNameView == null) {
        break missingId;
      }

      id = R.id.loggedOutSection;
      LinearLayout loggedOutSection = ViewBindings.findChildViewById(rootView, id);
      if (loggedOutSection == null) {
        break missingId;
      }

      id = R.id.profileAdminBadge;
      TextView profileAdminBadge = ViewBindings.findChildViewById(rootView, id);
      if (profileAdminBadge == null) {
        break missingId;
      }

      id = R.id.profileBadges;
      LinearLayout profileBadges = ViewBindings.findChildViewById(rootView, id);
      if (profileBadges == null) {
        break missingId;
      }

      id = R.id.profileBanNotice;
      TextView profileBanNotice = ViewBindings.findChildViewById(rootView, id);
      if (profileBanNotice == null) {
        break missingId;
      }

      id = R.id.profileBannedBadge;
      TextView profileBannedBadge = ViewBindings.findChildViewById(rootView, id);
      if (profileBannedBadge == null) {
        break missingId;
      }

      // The search uses R.id.profileRefresh, so a refresh view with any other id counts as
      // missing.
      id = R.id.profileRefresh;
      SwipeRefreshLayout profileRefresh = ViewBindings.findChildViewById(rootView, id);
      if (profileRefresh == null) {
        break missingId;
      }

      id = R.id.profileSection;
      LinearLayout profileSection = ViewBindings.findChildViewById(rootView, id);
      if (profileSection == null) {
        break missingId;
      }

      id = R.id.profileToolbar;
      MaterialToolbar profileToolbar = ViewBindings.findChildViewById(rootView, id);
      if (profileToolbar == null) {
        break missingId;
      }

      id = R.id.signInStreakView;
      TextView signInStreakView = ViewBindings.findChildViewById(rootView, id);
      if (signInStreakView == null) {
        break missingId;
      }

      id = R.id.totalEarnedView;
      TextView totalEarnedView = ViewBindings.findChildViewById(rootView, id);
      if (totalEarnedView == null) {
        break missingId;
      }

      id = R.id.usernameView;
      TextView usernameView = ViewBindings.findChildViewById(rootView, id);
      if (usernameView == null) {
        break missingId;
      }

      // The root cast requires the layout's root element to be a ConstraintLayout, and the
      // argument order must match the constructor's parameter list exactly.
      return new FragmentProfileBinding((ConstraintLayout) rootView, appBarLayout, avatarView,
          bioView, btnAboutAuthor, btnAboutAuthorGuest, btnCoinGuide, btnDownloadManager,
          btnDownloadManagerGuest, btnEditProfile, btnFeedback, btnHelp, btnHelpGuest,
          btnLeaderboard, btnLoginNow, btnLogout, btnRedeemCard, btnSignIn, coinBalanceContainer,
          coinTotalContainer, coinsView, displayNameView, loggedOutSection, profileAdminBadge,
          profileBadges, profileBanNotice, profileBannedBadge, profileRefresh, profileSection,
          profileToolbar, signInStreakView, totalEarnedView, usernameView);
    }
    // The message carries the full resource name, for example com.gartaria.app:id/btnSignIn.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends inflation at once with this exception instead of yielding a binding with
    // null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
