/*
 * Data-binding adapters for the recordings screen: one turns recordings into a list with date
 * separators and sets up grid spans, and the others bind text, local image files and an
 * upload-status icon.
 */
package com.selrovik.recorder.samplecollector.adapters

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrovik.recorder.samplecollector.R
import com.selrovik.recorder.samplecollector.model.DateSeparatorItem
import com.selrovik.recorder.samplecollector.model.ListItem
import com.selrovik.recorder.samplecollector.model.RecordingWithFrames
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File

@BindingAdapter("listData")
fun RecyclerView.bindRecyclerView(data: List<RecordingWithFrames>?) {
    val recyclerView = this
    var listItems = mutableListOf<ListItem>()

    // insert a date separator before the first recording of each date
    data?.forEachIndexed { index, recording ->
        val date = recording.recording.date
        if (index == 0) {
            listItems.add(DateSeparatorItem(date))
            listItems.add(recording)
        } else {
            if (date != data[index - 1].recording.date) {
                listItems.add(DateSeparatorItem(date))
            }
            listItems.add(recording)
        }
    }
    // Both casts throw if the RecyclerView is not set up with a RecordingAdapter and a
    // GridLayoutManager.
    val adapter = recyclerView.adapter as RecordingAdapter

    adapter.setItems(listItems)

    // date separators span the whole row
    val manager = recyclerView.layoutManager as GridLayoutManager
    // Separators take 3 spans and recordings take 1; positions beyond the list default to 1.
    manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int) =
            if (listItems.size > position) {
                val currentItem = listItems.get(position)
                if (currentItem is DateSeparatorItem) {
                    3
                } else {
                    1
                }
            } else {
                1
            }
    }

    // The cache lives in the new lookup object, so values cached for an earlier list are not
    // reused.
    manager.spanSizeLookup.isSpanGroupIndexCacheEnabled =
        true

    adapter.notifyDataSetChanged()

}

@BindingAdapter("text")
fun bindTextView(txtView: TextView, data: String?) {
    txtView.text = data
}

@BindingAdapter("imageUrl")
fun bindImage(imgView: ImageView, imgUrl: String?) {
    imgUrl?.let {
        // The value is treated as a local file path; null leaves the view's current image
        // unchanged.
        val imgUri = Uri.fromFile(File(imgUrl))
        Glide.with(imgView.context)
            .load(imgUri)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.loading_animation)
                    .error(R.drawable.error_warning)
            )
            .into(imgView)
    }
}

@BindingAdapter("uploadStatus")
fun bindStatus(statusImageView: ImageView, status: Boolean?) {
    // Null leaves the icon's visibility and image as they are.
    when (status) {
        false -> {
            statusImageView.visibility = View.GONE
        }
        true -> {
            statusImageView.visibility = View.VISIBLE
            statusImageView.setImageResource(R.drawable.upload_arrow)
        }
        else -> {
        }
    }
}
