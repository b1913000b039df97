/*
 * Lets Room store integer lists such as Frame.cutoutRect as one comma-joined text column and read
 * them back.
 */
package com.selrovik.recorder.samplecollector.model

import androidx.room.TypeConverter

class Converters {

    @TypeConverter
    fun gettingListFromString(values: String): ArrayList<Int> {
        val list: ArrayList<Int> = ArrayList()
        val array = values.split(",").toTypedArray()

        for (s in array) {
            // Skips the empty first piece left by the leading comma, so ",3,5" reads as [3, 5] and
            // "" reads as an empty list.
            if (s.isNotEmpty()) {
                list.add(s.toInt())
            }
        }
        return list
    }

    @TypeConverter
    fun writingStringFromList(list: ArrayList<Int>): String {
        var values = ""
        for (value in list) {
            values += ",$value"
        }
        return values
    }

}
