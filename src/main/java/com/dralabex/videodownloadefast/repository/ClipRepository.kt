/*
 * Saves, lists and clears clip records through the DAO returned by ClipDatabase.clipDao(). Writes
 * run in a new CoroutineScope on Dispatchers.IO and return before they finish, while reads return
 * the DAO's LiveData directly for observers.
 */
package com.dralabex.videodownloadefast.repository

import android.content.Context
import androidx.lifecycle.LiveData
import com.dralabex.videodownloadefast.clipdetails.room.ClipDatabase
import com.dralabex.videodownloadefast.model.ClipListDataModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Static access point; every call refreshes the shared clipDatabase from initializeDB before
 * using it.
 */
class ClipRepository {

    companion object {
        var clipDatabase: ClipDatabase? = null
        var clipsLiveData: LiveData<List<ClipListDataModel>>? = null

        fun initializeDB(context: Context): ClipDatabase {
            return ClipDatabase.getDatabaseClient(context)
        }

        fun insertClip(context: Context,
                    id: Int,Address: String,Thumbnail:String,
                    Tags:String,CreateDate:String,Likes:Int,Seen:Int,ClipType:String) {
            clipDatabase = initializeDB(context)

            // The call returns at once and the insert runs later on an IO thread, so a getClips
            // observer sees the row only after it lands.
            CoroutineScope(Dispatchers.IO).launch {
                // Fields map positionally onto the ClipListDataModel constructor, so their order
                // must match it.
                val clip = ClipListDataModel(id,Address,Thumbnail,Tags,CreateDate,Likes,Seen,ClipType)
                clipDatabase!!.clipDao().InsertClip(clip)
            }
        }

        fun getClips(context: Context): LiveData<List<ClipListDataModel>>? {
            clipDatabase = initializeDB(context)
            // Each call overwrites the cached clipsLiveData with the latest query result.
            clipsLiveData = clipDatabase!!.clipDao().GetClips()
            return clipsLiveData
        }

        /**
         * Takes an already built model instead of separate fields.
         */
        fun insertClips(context: Context,Clips: ClipListDataModel) {
            clipDatabase = initializeDB(context)
            CoroutineScope(Dispatchers.IO).launch {
                clipDatabase!!.clipDao().InsertClips(Clips)
            }
        }

        fun deleteClips(context: Context){
            clipDatabase = initializeDB(context)
            // Deletion is asynchronous like the inserts, so a read right after may still return
            // old rows.
            CoroutineScope(Dispatchers.IO).launch {
                clipDatabase!!.clipDao().DeleteClips()
            }
        }
    }
}
