/*
 * Binds the name, description and status text views of the music source card so callers set them
 * directly. inflate builds the layout and passes its root to bind, which finds each child by id
 * and stops at the first absent one.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

/**
 * Holds the views of item_music_source: a card with the source name, description and status.
 */
public final class ItemMusicSourceBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView musicSourceDesc;

  @NonNull
  public final TextView musicSourceName;

  @NonNull
  public final TextView musicSourceStatus;

  private ItemMusicSourceBinding(@NonNull MaterialCardView rootView, @NonNull TextView musicSourceDesc, @NonNull TextView musicSourceName, @NonNull TextView musicSourceStatus) {
    this.rootView = rootView;
    this.musicSourceDesc = musicSourceDesc;
    this.musicSourceName = musicSourceName;
    this.musicSourceStatus = musicSourceStatus;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicSourceBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the card's layout params come from whatever container adds it later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params; attaching happens below so bind still sees
    // the inflated card rather than the parent.
    View root = inflater.inflate(R.layout.item_music_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicSourceBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order desc, name, status; id holds whichever one failed when the block is
    // left early.
    missingId: {
      id = R.id.musicSourceDesc;
      TextView musicSourceDesc = ViewBindings.findChildViewById(rootView, id);
      if (musicSourceDesc == null) {
        break missingId;
      }

      id = R.id.musicSourceName;
      TextView musicSourceName = ViewBindings.findChildViewById(rootView, id);
      if (musicSourceName == null) {
        break missingId;
      }

      id = R.id.musicSourceStatus;
      TextView musicSourceStatus = ViewBindings.findChildViewById(rootView, id);
      if (musicSourceStatus == null) {
        break missingId;
      }

      // The root must be a MaterialCardView, or this cast throws.
      return new ItemMusicSourceBinding((MaterialCardView) rootView, musicSourceDesc, musicSourceName, musicSourceStatus);
    }
    // The message carries the resource name of the missing view, not its raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
