/*
 * Binds the four child views of the music download card layout to final fields so callers reach
 * them without their own lookups. inflate creates the layout and hands the root to bind. bind
 * looks up each required child by id and throws when one is absent.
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

/**
 * Holds the views of item_music_download_entry: a card with an icon, title, subtitle and menu button.
 */
public final class ItemMusicDownloadEntryBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView musicDownloadIcon;

  @NonNull
  public final ImageView musicDownloadMenu;

  @NonNull
  public final TextView musicDownloadSubtitle;

  @NonNull
  public final TextView musicDownloadTitle;

  private ItemMusicDownloadEntryBinding(@NonNull MaterialCardView rootView, @NonNull ImageView musicDownloadIcon, @NonNull ImageView musicDownloadMenu, @NonNull TextView musicDownloadSubtitle, @NonNull TextView musicDownloadTitle) {
    this.rootView = rootView;
    this.musicDownloadIcon = musicDownloadIcon;
    this.musicDownloadMenu = musicDownloadMenu;
    this.musicDownloadSubtitle = musicDownloadSubtitle;
    this.musicDownloadTitle = musicDownloadTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMusicDownloadEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes get no LayoutParams until some container adds
    // the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMusicDownloadEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the view by hand afterwards, so bind always
    // receives the card itself and not the parent that inflate would return on attaching.
    View root = inflater.inflate(R.layout.item_music_download_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMusicDownloadEntryBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before the null check, so a break leaves id naming the first view
    // that was not found, and the exception below reports that one.
    missingId: {
      id = R.id.musicDownloadIcon;
      ImageView musicDownloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (musicDownloadIcon == null) {
        break missingId;
      }

      id = R.id.musicDownloadMenu;
      ImageView musicDownloadMenu = ViewBindings.findChildViewById(rootView, id);
      if (musicDownloadMenu == null) {
        break missingId;
      }

      id = R.id.musicDownloadSubtitle;
      TextView musicDownloadSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (musicDownloadSubtitle == null) {
        break missingId;
      }

      id = R.id.musicDownloadTitle;
      TextView musicDownloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (musicDownloadTitle == null) {
        break missingId;
      }

      // The cast needs the root of the layout to be a MaterialCardView; any other root type fails
      // here with a ClassCastException.
      return new ItemMusicDownloadEntryBinding((MaterialCardView) rootView, musicDownloadIcon, musicDownloadMenu, musicDownloadSubtitle, musicDownloadTitle);
    }
    // Reached only through a break; getResourceName turns the int id into a readable resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
