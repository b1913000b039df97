package com.selrovik.recorder.samplecollector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selrovik.recorder.samplecollector.R;
import com.selrovik.recorder.samplecollector.adapters.BindingAdapterKt;
import com.selrovik.recorder.samplecollector.model.DateSeparatorItem;

/**
 * Binding of layout grid_date_item, written by hand: the label shows the separator's date (text).
 */
public class GridDateItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvDate;

  @Nullable
  private DateSeparatorItem mDate;

  private long mDirtyFlags = 0xffffffffffffffffL;

  protected GridDateItemBinding(@NonNull View root) {
    super(null, root, 0);
    this.tvDate = root.findViewById(R.id.tv_date);
    setRootTag(root);
    invalidateAll();
  }

  @NonNull
  public static GridDateItemBinding inflate(@NonNull LayoutInflater inflater) {
    return new GridDateItemBinding(inflater.inflate(R.layout.grid_date_item, null, false));
  }

  public void setDate(@Nullable DateSeparatorItem date) {
    this.mDate = date;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    super.requestRebind();
  }

  @Nullable
  public DateSeparatorItem getDate() {
    return mDate;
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
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    DateSeparatorItem date = mDate;
    String dateText = null;
    if ((dirtyFlags & 0x1L) != 0 && date != null) {
      dateText = date.getDate();
    }
    if ((dirtyFlags & 0x1L) != 0) {
      BindingAdapterKt.bindTextView(this.tvDate, dateText);
    }
  }
}
