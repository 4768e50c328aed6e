/*
 * Wraps the music track row: it inflates item_music_track, or takes a view already built from it,
 * then resolves the cover image and the artist, quality, source and title text views inside the
 * card and stores them as final fields. Both inflate methods end in bind, so each way of getting
 * an instance goes through the same presence checks.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ItemMusicTrackBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView musicTrackArtist;

  @NonNull
  public final ImageView musicTrackCover;

  @NonNull
  public final TextView musicTrackQuality;

  @NonNull
  public final TextView musicTrackSource;

  @NonNull
  public final TextView musicTrackTitle;

  private ItemMusicTrackBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView musicTrackArtist, @NonNull ImageView musicTrackCover,
      @NonNull TextView musicTrackQuality, @NonNull TextView musicTrackSource,
      @NonNull TextView musicTrackTitle) {
    this.rootView = rootView;
    this.musicTrackArtist = musicTrackArtist;
    this.musicTrackCover = musicTrackCover;
    this.musicTrackQuality = musicTrackQuality;
    this.musicTrackSource = musicTrackSource;
    this.musicTrackTitle = musicTrackTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent serves only for layout params here;
    // attaching is left to the explicit addView.
    View root = inflater.inflate(R.layout.item_music_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicTrackBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below with its ID.
    int id;
    missingId: {
      // Example: if musicTrackQuality is absent, the artist and cover lookups pass, id becomes
      // R.id.musicTrackQuality, the break fires, and source and title are never searched.
      id = R.id.musicTrackArtist;
      TextView musicTrackArtist = ViewBindings.findChildViewById(rootView, id);
      if (musicTrackArtist == null) {
        break missingId;
      }

      id = R.id.musicTrackCover;
      ImageView musicTrackCover = ViewBindings.findChildViewById(rootView, id);
      if (musicTrackCover == null) {
        break missingId;
      }

      id = R.id.musicTrackQuality;
      TextView musicTrackQuality = ViewBindings.findChildViewById(rootView, id);
      if (musicTrackQuality == null) {
        break missingId;
      }

      id = R.id.musicTrackSource;
      TextView musicTrackSource = ViewBindings.findChildViewById(rootView, id);
      if (musicTrackSource == null) {
        break missingId;
      }

      id = R.id.musicTrackTitle;
      TextView musicTrackTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicTrackTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a MaterialCardView; any other root fails here with
      // ClassCastException, not with the missing-view error.
      return new ItemMusicTrackBinding((MaterialCardView) rootView, musicTrackArtist,
          musicTrackCover, musicTrackQuality, musicTrackSource, musicTrackTitle);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message ends in
    // something like id/musicTrackQuality.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
