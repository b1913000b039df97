/*
 * Declares the Room database for the frames and recordings tables, with Converters for the list
 * columns, and hands out one shared instance built on first request. All data access goes through
 * the single DAO it exposes.
 */
package com.selrovik.recorder.samplecollector.model

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [Frame::class, Recording::class], version = 1)
@TypeConverters(Converters::class)
abstract class AppDataBase : RoomDatabase() {
    abstract fun frameDAO(): FrameDAO

    companion object {
        private const val DATABASE_NAME = "anylineframedata.db"

        /**
         * Volatile so that the unlocked read in getInstance sees an instance another thread has
         * published.
         */
        @Volatile
        private var sInstance: AppDataBase? = null

        fun getInstance(context: Context): AppDataBase {
            // Fast path once an instance exists, taken without locking.
            sInstance?.let {
                return it
            }

            // Instances are built only under this lock, and a caller that waited for it takes the
            // instance the first one built.
            synchronized(this) {
                sInstance?.let {
                    return it
                }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDataBase::class.java,
                    DATABASE_NAME
                ).setJournalMode(JournalMode.TRUNCATE).build()
                sInstance = instance

                return instance
            }
        }
    }

}
