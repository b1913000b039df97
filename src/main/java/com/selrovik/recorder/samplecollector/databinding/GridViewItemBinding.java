package com.selrovik.recorder.samplecollector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.selrovik.recorder.samplecollector.R;
import com.selrovik.recorder.samplecollector.adapters.BindingAdapterKt;
import com.selrovik.recorder.samplecollector.model.Frame;
import com.selrovik.recorder.samplecollector.model.RecordingWithFrames;

import java.util.List;

/**
 * Binding of layout grid_view_item, written by hand: the thumbnail shows the first frame of the
 * recording (imageUrl) and the badge its upload status (uploadStatus).
 */
public class GridViewItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final ImageView ivUploadStatus;

  @Nullable
  private RecordingWithFrames mRecording;

  private long mDirtyFlags = 0xffffffffffffffffL;

  protected GridViewItemBinding(@NonNull View root) {
    super(null, root, 0);
    this.ivThumbnail = root.findViewById(R.id.iv_thumbnail);
    this.ivUploadStatus = root.findViewById(R.id.iv_upload_status);
    setRootTag(root);
    invalidateAll();
  }

  @NonNull
  public static GridViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return new GridViewItemBinding(inflater.inflate(R.layout.grid_view_item, null, false));
  }

  public void setRecording(@Nullable RecordingWithFrames recording) {
    this.mRecording = recording;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    super.requestRebind();
  }

  @Nullable
  public RecordingWithFrames getRecording() {
    return mRecording;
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
    RecordingWithFrames recording = mRecording;
    String firstFramePath = null;
    Boolean uploaded = null;
    // As recording.frames[0].pathToImage and recording.recording.uploaded: null when the
    // recording or its first frame is missing, which leaves the view unchanged.
    if ((dirtyFlags & 0x1L) != 0 && recording != null) {
      List<Frame> frames = recording.getFrames();
      if (frames != null && !frames.isEmpty()) {
        firstFramePath = frames.get(0).getPathToImage();
      }
      if (recording.getRecording() != null) {
        uploaded = recording.getRecording().isUploaded();
      }
    }
    if ((dirtyFlags & 0x1L) != 0) {
      BindingAdapterKt.bindImage(this.ivThumbnail, firstFramePath);
      BindingAdapterKt.bindStatus(this.ivUploadStatus, uploaded);
    }
  }
}
