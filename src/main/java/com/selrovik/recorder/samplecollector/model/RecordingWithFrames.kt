/*
 * Pairs a recording with every frame whose recordingId matches its id, as Room loads them through
 * the relation. The pair can travel in a Parcel, written as the Serializable recording followed by
 * the frames list.
 */
package com.selrovik.recorder.samplecollector.model

import android.os.Parcel
import android.os.Parcelable
import androidx.databinding.Bindable
import androidx.databinding.Observable
import androidx.room.Embedded
import androidx.room.Relation

data class RecordingWithFrames (
    @Embedded @get:Bindable var recording: Recording,
    @Relation(parentColumn = "id", entityColumn = "recordingId", entity = Frame::class)
    val frames: List<Frame>
) : ListItem(), Observable, Parcelable {

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
    }
    /**
     * Reads back in the order writeToParcel wrote: the recording first, then the frames list using
     * Frame's class loader.
     */
    constructor(source: Parcel) : this(source.readSerializable() as Recording, mutableListOf<Frame>().apply { source.readList(this, Frame::class.java.classLoader) })
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeSerializable(recording)
        writeList(frames)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Parcelable machinery
         * looks it up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<RecordingWithFrames> = object : Parcelable.Creator<RecordingWithFrames> {
            override fun createFromParcel(source: Parcel): RecordingWithFrames = RecordingWithFrames(source)
            override fun newArray(size: Int): Array<RecordingWithFrames?> = arrayOfNulls(size)
        }
    }

}
