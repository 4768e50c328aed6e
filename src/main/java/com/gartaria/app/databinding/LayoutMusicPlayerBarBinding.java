/*
 * Connects the music player bar layout to code: layout_music_player_bar is inflated, or an
 * existing view is accepted, and bind collects the close and play/pause buttons, the cover image
 * and the status, subtitle and title text views under the card root. Callers get one object whose
 * fields never change after construction, so each view is reached without searching the tree
 * again.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class LayoutMusicPlayerBarBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Typed ImageButton, so the view found for this ID must be an ImageButton or a subclass; the
   * assignment in bind throws ClassCastException otherwise, and the same holds for
   * musicPlayerPlayPause.
   */
  @NonNull
  public final ImageButton musicPlayerClose;

  @NonNull
  public final ImageView musicPlayerCover;

  @NonNull
  public final ImageButton musicPlayerPlayPause;

  @NonNull
  public final TextView musicPlayerStatus;

  @NonNull
  public final TextView musicPlayerSubtitle;

  @NonNull
  public final TextView musicPlayerTitle;

  /**
   * Private, so only bind builds an instance, and only after all six children were found.
   */
  private LayoutMusicPlayerBarBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton musicPlayerClose, @NonNull ImageView musicPlayerCover,
      @NonNull ImageButton musicPlayerPlayPause, @NonNull TextView musicPlayerStatus,
      @NonNull TextView musicPlayerSubtitle, @NonNull TextView musicPlayerTitle) {
    this.rootView = rootView;
    this.musicPlayerClose = musicPlayerClose;
    this.musicPlayerCover = musicPlayerCover;
    this.musicPlayerPlayPause = musicPlayerPlayPause;
    this.musicPlayerStatus = musicPlayerStatus;
    this.musicPlayerSubtitle = musicPlayerSubtitle;
    this.musicPlayerTitle = musicPlayerTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMusicPlayerBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, for callers that place the bar themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMusicPlayerBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only shapes layout params unless attachToParent asks for
    // the explicit addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_music_player_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMusicPlayerBarBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below with its ID.
    int id;
    missingId: {
      // Six lookups in field order; if musicPlayerStatus is missing, close, cover and play/pause
      // are found, id becomes R.id.musicPlayerStatus, and subtitle and title are skipped.
      id = R.id.musicPlayerClose;
      ImageButton musicPlayerClose = ViewBindings.findChildViewById(rootView, id);
      if (musicPlayerClose == null) {
        break missingId;
      }

      id = R.id.musicPlayerCover;
      ImageView musicPlayerCover = ViewBindings.findChildViewById(rootView, id);
      if (musicPlayerCover == null) {
        break missingId;
      }

      id = R.id.musicPlayerPlayPause;
      ImageButton musicPlayerPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (musicPlayerPlayPause == null) {
        break missingId;
      }

      id = R.id.musicPlayerStatus;
      TextView musicPlayerStatus = ViewBindings.findChildViewById(rootView, id);
      if (musicPlayerStatus == null) {
        break missingId;
      }

      id = R.id.musicPlayerSubtitle;
      TextView musicPlayerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (musicPlayerSubtitle == null) {
        break missingId;
      }

      id = R.id.musicPlayerTitle;
      TextView musicPlayerTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicPlayerTitle == null) {
        break missingId;
      }

      // Argument order must match the constructor, since status, subtitle and title are all
      // TextView and a swap would still compile.
      return new LayoutMusicPlayerBarBinding((MaterialCardView) rootView, musicPlayerClose,
          musicPlayerCover, musicPlayerPlayPause, musicPlayerStatus, musicPlayerSubtitle,
          musicPlayerTitle);
    }
    // Runs only after a break; id then holds the first ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
