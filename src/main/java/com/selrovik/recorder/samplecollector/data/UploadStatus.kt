/*
 * The three states of an upload: idle, in progress, and finished.
 */
package com.selrovik.recorder.samplecollector.data

enum class UploadStatus {

    NOT_UPLOADING, UPLOADING, UPLOADED
}
