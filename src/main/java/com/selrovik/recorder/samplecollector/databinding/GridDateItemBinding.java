/*
 * Wraps one date header of the grid. setDate stores the separator and schedules a rebind. The next
 * executeBindings then calls bind, which hands the separator's date to bindTextView.
 */
package com.selrovik.recorder.samplecollector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrovik.recorder.samplecollector.R;
import com.selrovik.recorder.samplecollector.adapters.BindingAdapterKt;
import com.selrovik.recorder.samplecollector.model.DateSeparatorItem;

/**
 * Binding of layout grid_date_item, written by hand: the label shows the separator's date (text).
 */
public class GridDateItemBinding extends HandWrittenBinding {
  @NonNull
  public final TextView tvDate;

  @Nullable
  private DateSeparatorItem mDate;

  protected GridDateItemBinding(@NonNull View root) {
    super(root);
    this.tvDate = root.findViewById(R.id.tv_date);
  }

  @NonNull
  public static GridDateItemBinding inflate(@NonNull LayoutInflater inflater) {
    return new GridDateItemBinding(inflater.inflate(R.layout.grid_date_item, null, false));
  }

  public void setDate(@Nullable DateSeparatorItem date) {
    this.mDate = date;
    // The label changes only on that later rebind, not inside this call.
    invalidateAll();
  }

  @Nullable
  public DateSeparatorItem getDate() {
    return mDate;
  }

  @Override
  protected void bind() {
    // When no separator is set, null goes to bindTextView, so that adapter alone decides what a
    // cleared header shows.
    BindingAdapterKt.bindTextView(this.tvDate, mDate != null ? mDate.getDate() : null);
  }
}
