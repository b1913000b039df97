/*
 * Common open base type for DateSeparatorItem and RecordingWithFrames entries.
 */
package com.selrovik.recorder.samplecollector.model

open class ListItem
