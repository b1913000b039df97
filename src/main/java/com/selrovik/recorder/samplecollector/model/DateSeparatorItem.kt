/*
 * A ListItem that carries only a date string and has no database mapping.
 */
package com.selrovik.recorder.samplecollector.model

class DateSeparatorItem(val date: String): ListItem() {
}
