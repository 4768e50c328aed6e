/*
 * Binds the wallpaper list item: inflate builds recyclerview_wallpaper2 and bind locates an inner
 * card, an image and two text views beneath the outer card root, returning them in one holder. An
 * instance is built only when all four are present, otherwise bind throws naming the first absent
 * ID.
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

public final class RecyclerviewWallpaper2Binding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * A second card distinct from rootView: the root comes from the cast in bind, while this one is
   * found by ID among the root's descendants.
   */
  @NonNull
  public final MaterialCardView imageCardView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView introduce;

  @NonNull
  public final TextView title;

  private RecyclerviewWallpaper2Binding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView imageCardView, @NonNull ImageView imageView,
      @NonNull TextView introduce, @NonNull TextView title) {
    this.rootView = rootView;
    this.imageCardView = imageCardView;
    this.imageView = imageView;
    this.introduce = introduce;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewWallpaper2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewWallpaper2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent affects only layout params unless
    // attachToParent requests addView, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.recyclerview_wallpaper2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewWallpaper2Binding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below with its ID.
    int id;
    missingId: {
      // Four lookups in field order; if introduce is missing, imageCardView and imageView are
      // found, then id stays R.id.introduce and title is never searched.
      id = R.id.imageCardView;
      MaterialCardView imageCardView = ViewBindings.findChildViewById(rootView, id);
      if (imageCardView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.introduce;
      TextView introduce = ViewBindings.findChildViewById(rootView, id);
      if (introduce == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a MaterialCardView for this cast; introduce and title share the TextView
      // type, so their order must match the constructor.
      return new RecyclerviewWallpaper2Binding((MaterialCardView) rootView, imageCardView, imageView,
          introduce, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
