/*
 * Gives the fullscreen player's control overlay one holder for all its views: inflate builds
 * view_fullscreen_player_controller and bind resolves nineteen app views (buttons, labels, status
 * bar parts, the clock, the scrim and the layout containers) plus five views carrying media3 UI
 * IDs, the playback buttons, position and duration labels and the time bar. The root FrameLayout
 * serves both as rootView and as exoController. bind checks the app IDs first and the media3 IDs
 * last, and construction happens only when every lookup succeeds, so each public field refers to a
 * view that exists.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

public final class ViewFullscreenPlayerControllerBinding implements ViewBinding {
  /**
   * A FrameLayout rather than a card; bind casts the passed view to it, so a layout with any other
   * root type throws ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView controllerAspect;

  @NonNull
  public final ImageButton controllerBack;

  @NonNull
  public final TextView controllerBattery;

  @NonNull
  public final ImageView controllerBatteryIcon;

  @NonNull
  public final LinearLayout controllerBody;

  @NonNull
  public final ImageButton controllerCast;

  /**
   * ConstraintLayout from androidx, so the view with this ID must be that class or a subclass, not
   * some other layout type.
   */
  @NonNull
  public final ConstraintLayout controllerChrome;

  @NonNull
  public final TextClock controllerClock;

  @NonNull
  public final TextView controllerEpisodes;

  @NonNull
  public final ImageButton controllerExitFullscreen;

  @NonNull
  public final ImageButton controllerLockLeft;

  @NonNull
  public final ImageButton controllerLockRight;

  @NonNull
  public final ImageButton controllerMore;

  /**
   * Declared as plain View, so any widget type with this ID is accepted; only its presence is
   * checked.
   */
  @NonNull
  public final View controllerScrim;

  @NonNull
  public final ImageButton controllerShare;

  @NonNull
  public final TextView controllerSpeed;

  @NonNull
  public final LinearLayout controllerStatusBar;

  @NonNull
  public final ImageView controllerStatusWifi;

  @NonNull
  public final TextView controllerTitle;

  /**
   * The same object as rootView, because bind assigns the cast root here instead of searching for
   * a child.
   */
  @NonNull
  public final FrameLayout exoController;

  /**
   * This field and the four after it are found by media3 UI library IDs, so the layout has to
   * declare those library IDs on these views, not app IDs.
   */
  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoPause;

  @NonNull
  public final ImageButton exoPlay;

  @NonNull
  public final TextView exoPosition;

  @NonNull
  public final DefaultTimeBar exoProgress;

  /**
   * Takes 26 positional arguments in field order; many share a type (eight ImageButton, seven
   * TextView), so a swapped argument would compile and bind the wrong view.
   */
  private ViewFullscreenPlayerControllerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView controllerAspect, @NonNull ImageButton controllerBack,
      @NonNull TextView controllerBattery, @NonNull ImageView controllerBatteryIcon,
      @NonNull LinearLayout controllerBody, @NonNull ImageButton controllerCast,
      @NonNull ConstraintLayout controllerChrome, @NonNull TextClock controllerClock,
      @NonNull TextView controllerEpisodes, @NonNull ImageButton controllerExitFullscreen,
      @NonNull ImageButton controllerLockLeft, @NonNull ImageButton controllerLockRight,
      @NonNull ImageButton controllerMore, @NonNull View controllerScrim,
      @NonNull ImageButton controllerShare, @NonNull TextView controllerSpeed,
      @NonNull LinearLayout controllerStatusBar, @NonNull ImageView controllerStatusWifi,
      @NonNull TextView controllerTitle, @NonNull FrameLayout exoController,
      @NonNull TextView exoDuration, @NonNull ImageButton exoPause, @NonNull ImageButton exoPlay,
      @NonNull TextView exoPosition, @NonNull DefaultTimeBar exoProgress) {
    this.rootView = rootView;
    this.controllerAspect = controllerAspect;
    this.controllerBack = controllerBack;
    this.controllerBattery = controllerBattery;
    this.controllerBatteryIcon = controllerBatteryIcon;
    this.controllerBody = controllerBody;
    this.controllerCast = controllerCast;
    this.controllerChrome = controllerChrome;
    this.controllerClock = controllerClock;
    this.controllerEpisodes = controllerEpisodes;
    this.controllerExitFullscreen = controllerExitFullscreen;
    this.controllerLockLeft = controllerLockLeft;
    this.controllerLockRight = controllerLockRight;
    this.controllerMore = controllerMore;
    this.controllerScrim = controllerScrim;
    this.controllerShare = controllerShare;
    this.controllerSpeed = controllerSpeed;
    this.controllerStatusBar = controllerStatusBar;
    this.controllerStatusWifi = controllerStatusWifi;
    this.controllerTitle = controllerTitle;
    this.exoController = exoController;
    this.exoDuration = exoDuration;
    this.exoPause = exoPause;
    this.exoPlay = exoPlay;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
  }

  /**
   * Returns the FrameLayout, which is also the object held in exoController.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFullscreenPlayerControllerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes have nothing to resolve against,
    // and the view is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFullscreenPlayerControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; parent only guides layout params, and the addView below
    // attaches on request with a non-null parent.
    View root = inflater.inflate(R.layout.view_fullscreen_player_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFullscreenPlayerControllerBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below with its ID.
    int id;
    missingId: {
      // Lookups run in the constructor's field order; if both controller_speed and exo_play are
      // missing, the message names only controller_speed, since it is checked first and the break
      // skips the rest.
      id = R.id.controller_aspect;
      TextView controllerAspect = ViewBindings.findChildViewById(rootView, id);
      if (controllerAspect == null) {
        break missingId;
      }

      id = R.id.controller_back;
      ImageButton controllerBack = ViewBindings.findChildViewById(rootView, id);
      if (controllerBack == null) {
        break missingId;
      }

      id = R.id.controller_battery;
      TextView controllerBattery = ViewBindings.findChildViewById(rootView, id);
      if (controllerBattery == null) {
        break missingId;
      }

      id = R.id.controller_battery_icon;
      ImageView controllerBatteryIcon = ViewBindings.findChildViewById(rootView, id);
      if (controllerBatteryIcon == null) {
        break missingId;
      }

      id = R.id.controller_body;
      LinearLayout controllerBody = ViewBindings.findChildViewById(rootView, id);
      if (controllerBody == null) {
        break missingId;
      }

      id = R.id.controller_cast;
      ImageButton controllerCast = ViewBindings.findChildViewById(rootView, id);
      if (controllerCast == null) {
        break missingId;
      }

      id = R.id.controller_chrome;
      ConstraintLayout controllerChrome = ViewBindings.findChildViewById(rootView, id);
      if (controllerChrome == null) {
        break missingId;
      }

      id = R.id.controller_clock;
      TextClock controllerClock = ViewBindings.findChildViewById(rootView, id);
      if (controllerClock == null) {
        break missingId;
      }

      id = R.id.controller_episodes;
      TextView controllerEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (controllerEpisodes == null) {
        break missingId;
      }

      id = R.id.controller_exit_fullscreen;
      ImageButton controllerExitFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (controllerExitFullscreen == null) {
        break missingId;
      }

      id = R.id.controller_lock_left;
      ImageButton controllerLockLeft = ViewBindings.findChildViewById(rootView, id);
      if (controllerLockLeft == null) {
        break missingId;
      }

      id = R.id.controller_lock_right;
      ImageButton controllerLockRight = ViewBindings.findChildViewById(rootView, id);
      if (controllerLockRight == null) {
        break missingId;
      }

      id = R.id.controller_more;
      ImageButton controllerMore = ViewBindings.findChildViewById(rootView, id);
      if (controllerMore == null) {
        break missingId;
      }

      id = R.id.controller_scrim;
      // Assigned to a View, so no type check beyond presence applies to the scrim.
      View controllerScrim = ViewBindings.findChildViewById(rootView, id);
      if (controllerScrim == null) {
        break missingId;
      }

      id = R.id.controller_share;
      ImageButton controllerShare = ViewBindings.findChildViewById(rootView, id);
      if (controllerShare == null) {
        break missingId;
      }

      id = R.id.controller_speed;
      TextView controllerSpeed = ViewBindings.findChildViewById(rootView, id);
      if (controllerSpeed == null) {
        break missingId;
      }

      id = R.id.controller_status_bar;
      LinearLayout controllerStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (controllerStatusBar == null) {
        break missingId;
      }

      id = R.id.controller_status_wifi;
      ImageView controllerStatusWifi = ViewBindings.findChildViewById(rootView, id);
      if (controllerStatusWifi == null) {
        break missingId;
      }

      id = R.id.controller_title;
      TextView controllerTitle = ViewBindings.findChildViewById(rootView, id);
      if (controllerTitle == null) {
        break missingId;
      }

      // The root is used directly rather than looked up, so this cast runs only after all nineteen
      // app lookups succeed; a root that is not a FrameLayout then throws ClassCastException here,
      // while a missing app view reports the missing-ID error first.
      FrameLayout exoController = (FrameLayout) rootView;

      // From here on the IDs come from androidx.media3.ui.R, not the app's R; id still records
      // each one, so a missing media3 view is reported the same way as an app view.
      id = androidx.media3.ui.R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_pause;
      ImageButton exoPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPause == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_play;
      ImageButton exoPlay = ViewBindings.findChildViewById(rootView, id);
      if (exoPlay == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_progress;
      // Must resolve to a media3 DefaultTimeBar; a different seek bar class with this ID fails the
      // assignment with ClassCastException.
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      // Arguments follow the constructor exactly, and the cast root is passed twice in effect,
      // once as rootView and once through exoController.
      return new ViewFullscreenPlayerControllerBinding((FrameLayout) rootView, controllerAspect,
          controllerBack, controllerBattery, controllerBatteryIcon, controllerBody,
          controllerCast, controllerChrome, controllerClock, controllerEpisodes,
          controllerExitFullscreen, controllerLockLeft, controllerLockRight, controllerMore,
          controllerScrim, controllerShare, controllerSpeed, controllerStatusBar,
          controllerStatusWifi, controllerTitle, exoController, exoDuration, exoPause, exoPlay,
          exoPosition, exoProgress);
    }
    // id holds the last value assigned before the break, which may be an app ID or a media3 UI ID;
    // getResourceName turns either into its package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
