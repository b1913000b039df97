package com.selrovik.recorder.samplecollector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrovik.recorder.samplecollector.R;
import com.selrovik.recorder.samplecollector.adapters.BindingAdapterKt;
import com.selrovik.recorder.samplecollector.model.Frame;
import com.selrovik.recorder.samplecollector.model.RecordingWithFrames;

import java.util.List;

/**
 * Binding of layout grid_view_item, written by hand: the thumbnail shows the first frame of the
 * recording (imageUrl) and the badge its upload status (uploadStatus).
 */
public class GridViewItemBinding extends HandWrittenBinding {
  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final ImageView ivUploadStatus;

  @Nullable
  private RecordingWithFrames mRecording;

  protected GridViewItemBinding(@NonNull View root) {
    super(root);
    this.ivThumbnail = root.findViewById(R.id.iv_thumbnail);
    this.ivUploadStatus = root.findViewById(R.id.iv_upload_status);
  }

  @NonNull
  public static GridViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return new GridViewItemBinding(inflater.inflate(R.layout.grid_view_item, null, false));
  }

  public void setRecording(@Nullable RecordingWithFrames recording) {
    this.mRecording = recording;
    invalidateAll();
  }

  @Nullable
  public RecordingWithFrames getRecording() {
    return mRecording;
  }

  @Override
  protected void bind() {
    String firstFramePath = null;
    Boolean uploaded = null;
    // As recording.frames[0].pathToImage and recording.recording.uploaded: null when the
    // recording or its first frame is missing, which leaves the view unchanged.
    if (mRecording != null) {
      List<Frame> frames = mRecording.getFrames();
      // An empty frame list leaves the thumbnail path null; get(0) would throw on it.
      if (!frames.isEmpty()) {
        firstFramePath = frames.get(0).getPathToImage();
      }
      // The upload status is read even when the recording has no frames.
      uploaded = mRecording.getRecording().isUploaded();
    }
    // Both adapters run on every bind, so a reused item view is given this recording's values each
    // time.
    BindingAdapterKt.bindImage(this.ivThumbnail, firstFramePath);
    BindingAdapterKt.bindStatus(this.ivUploadStatus, uploaded);
  }
}
