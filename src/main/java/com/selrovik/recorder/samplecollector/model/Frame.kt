/*
 * Room entity for the frames table, holding image details, the cutout values and an upload flag,
 * linked to a recording through recordingId.
 */
package com.selrovik.recorder.samplecollector.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "frames")
data class Frame(

    var projectId: String,
    var customerId: String,
    var recordingId: Int,
    val timeStamp: String,
    var isUploaded: Boolean,
    @ColumnInfo(name = "cutoutRectValues")
    val cutoutRect: ArrayList<Int>,
    val geoData: String,
    val pathToImage: String,
    val imageName: String
): Serializable {

    /**
     * Starts at 0 so that Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
