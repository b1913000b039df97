/*
 * Wraps an inflated gallery layout: the constructor looks up the grid, the tab bar and the
 * empty-state label once, and callers reach them through the public fields. setViewModel stores
 * the model and schedules a rebind through the base class, but bind applies nothing, so the model
 * only comes back out through getViewModel.
 */
package com.selrovik.recorder.samplecollector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.selrovik.recorder.samplecollector.R;
import com.selrovik.recorder.samplecollector.ui.recorder.RecorderViewModel;

/**
 * Binding of layout fragment_gallery, written by hand: the layout binds no expressions, so the
 * view model is only held and the grid is filled by GalleryFragment through bindRecyclerView.
 */
public class FragmentGalleryBinding extends HandWrittenBinding {
  @NonNull
  public final RecyclerView photosGrid;

  @NonNull
  public final TabLayout tablayoutGallery;

  @NonNull
  public final TextView tvEmptyGallery;

  @Nullable
  private RecorderViewModel mViewModel;

  protected FragmentGalleryBinding(@NonNull View root) {
    super(root);
    this.photosGrid = root.findViewById(R.id.photos_grid);
    this.tablayoutGallery = root.findViewById(R.id.tablayout_gallery);
    this.tvEmptyGallery = root.findViewById(R.id.tv_empty_gallery);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, so the caller must add the returned root to
    // a container itself.
    return new FragmentGalleryBinding(inflater.inflate(R.layout.fragment_gallery, null, false));
  }

  public void setViewModel(@Nullable RecorderViewModel viewModel) {
    this.mViewModel = viewModel;
    // The rebind this requests changes no view, because bind is empty.
    invalidateAll();
  }

  @Nullable
  public RecorderViewModel getViewModel() {
    return mViewModel;
  }

  @Override
  protected void bind() {
  }
}
