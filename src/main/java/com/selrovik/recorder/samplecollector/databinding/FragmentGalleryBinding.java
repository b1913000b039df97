package com.selrovik.recorder.samplecollector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.selrovik.recorder.samplecollector.R;
import com.selrovik.recorder.samplecollector.ui.recorder.RecorderViewModel;

/**
 * Binding of layout fragment_gallery, written by hand: the layout binds no expressions, so the
 * view model is only held and the grid is filled by GalleryFragment through bindRecyclerView.
 */
public class FragmentGalleryBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView photosGrid;

  @NonNull
  public final TabLayout tablayoutGallery;

  @NonNull
  public final TextView tvEmptyGallery;

  @Nullable
  private RecorderViewModel mViewModel;

  private long mDirtyFlags = 0xffffffffffffffffL;

  protected FragmentGalleryBinding(@NonNull View root) {
    super(null, root, 0);
    this.photosGrid = root.findViewById(R.id.photos_grid);
    this.tablayoutGallery = root.findViewById(R.id.tablayout_gallery);
    this.tvEmptyGallery = root.findViewById(R.id.tv_empty_gallery);
    setRootTag(root);
    invalidateAll();
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return new FragmentGalleryBinding(inflater.inflate(R.layout.fragment_gallery, null, false));
  }

  public void setViewModel(@Nullable RecorderViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    super.requestRebind();
  }

  @Nullable
  public RecorderViewModel getViewModel() {
    return mViewModel;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
