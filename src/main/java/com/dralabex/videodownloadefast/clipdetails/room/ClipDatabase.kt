/*
 * Defines the Room database for the clip table and hands out one shared instance of it, built on
 * the first call to getDatabaseClient.
 */
package com.dralabex.videodownloadefast.clipdetails.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dralabex.videodownloadefast.model.ClipListDataModel

@Database(entities = [ClipListDataModel::class], exportSchema = false, version = 6)
abstract class ClipDatabase : RoomDatabase() {
    abstract fun clipDao(): DAOAccess

    companion object {
        @Volatile
        private var INSTANCE: ClipDatabase? = null
        fun getDatabaseClient(context: Context): ClipDatabase {
            // The first null check skips the lock once the database exists. The second check
            // inside the lock stops two threads that both saw null from building two databases,
            // and @Volatile makes the stored instance visible to other threads.
            return if (INSTANCE != null) INSTANCE!! else synchronized(this) {
                // When the schema version changes, the tables are dropped and rebuilt, which loses
                // stored clips; queries are also allowed on the main thread.
                if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                    context,
                    ClipDatabase::class.java, "Clip_DataBase"
                ).fallbackToDestructiveMigration().allowMainThreadQueries().build()
                INSTANCE!!
            }
        }
    }
}
