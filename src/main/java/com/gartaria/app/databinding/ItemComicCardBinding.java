/*
 * Turns the comic card layout into one typed holder: inflate builds the tree from item_comic_card
 * and passes it to bind, which finds the cover image, the info container and three text views
 * under the card root and returns them together. Because bind is the only caller of the private
 * constructor, an instance exists only when every child was found.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class ItemComicCardBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; bind casts the view it is given to MaterialCardView, so
   * a layout with any other root type throws ClassCastException.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView comicCover;

  @NonNull
  public final LinearLayout comicInfoContainer;

  @NonNull
  public final TextView comicIntro;

  @NonNull
  public final TextView comicSubtitle;

  @NonNull
  public final TextView comicTitle;

  private ItemComicCardBinding(@NonNull MaterialCardView rootView, @NonNull ImageView comicCover,
      @NonNull LinearLayout comicInfoContainer, @NonNull TextView comicIntro,
      @NonNull TextView comicSubtitle, @NonNull TextView comicTitle) {
    this.rootView = rootView;
    this.comicCover = comicCover;
    this.comicInfoContainer = comicInfoContainer;
    this.comicIntro = comicIntro;
    this.comicSubtitle = comicSubtitle;
    this.comicTitle = comicTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemComicCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes have no parent to resolve against, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemComicCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for that parent
    // without adding the view; the addView below attaches it only on request and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_comic_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemComicCardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below with its ID.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it still holds the ID that failed; lookups
      // run in field order and only the first missing view is reported.
      id = R.id.comicCover;
      ImageView comicCover = ViewBindings.findChildViewById(rootView, id);
      if (comicCover == null) {
        break missingId;
      }

      id = R.id.comicInfoContainer;
      LinearLayout comicInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (comicInfoContainer == null) {
        break missingId;
      }

      id = R.id.comicIntro;
      TextView comicIntro = ViewBindings.findChildViewById(rootView, id);
      if (comicIntro == null) {
        break missingId;
      }

      id = R.id.comicSubtitle;
      TextView comicSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (comicSubtitle == null) {
        break missingId;
      }

      id = R.id.comicTitle;
      TextView comicTitle = ViewBindings.findChildViewById(rootView, id);
      if (comicTitle == null) {
        break missingId;
      }

      return new ItemComicCardBinding((MaterialCardView) rootView, comicCover, comicInfoContainer,
          comicIntro, comicSubtitle, comicTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
