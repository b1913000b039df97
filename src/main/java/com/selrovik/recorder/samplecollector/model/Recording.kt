/*
 * Room entity for the recordings table; recordId is stored in the id column that frames reference
 * through recordingId.
 */
package com.selrovik.recorder.samplecollector.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "recordings")
class Recording(
    @PrimaryKey (autoGenerate = true)
    @ColumnInfo(name = "id")
    var recordId: Int,
    var isUploaded: Boolean,
    val date: String,
    val projectId: String
): Serializable
