package com.dralabex.videodownloadefast.repository

import android.content.Context
import androidx.lifecycle.LiveData
import com.dralabex.videodownloadefast.clipdetails.room.ClipDatabase
import com.dralabex.videodownloadefast.model.ClipListDataModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Static access point; every call refreshes the shared loginDatabase from initializeDB before
 * using it.
 */
class ClipRepository {

    companion object {
        var loginDatabase: ClipDatabase? = null
        var loginTableModel: LiveData<List<ClipListDataModel>>? = null

        fun initializeDB(context: Context): ClipDatabase {
            return ClipDatabase.getDataseClient(context)
        }

        fun insertClip(context: Context,
                    id: Int,Address: String,Thumbnail:String,
                    Tags:String,CreateDate:String,Likes:Int,Seen:Int,ClipType:String) {
            loginDatabase = initializeDB(context)

            // The write runs on the IO dispatcher in a scope no caller holds, so this returns
            // before the row is stored.
            CoroutineScope(Dispatchers.IO).launch {
                val ordersModel = ClipListDataModel(id,Address,Thumbnail,Tags,CreateDate,Likes,Seen,ClipType)
                loginDatabase!!.Orders().InsertClip(ordersModel)
            }
        }

        fun getClips(context: Context): LiveData<List<ClipListDataModel>>? {
            loginDatabase = initializeDB(context)
            // Each call overwrites the cached loginTableModel with the latest query result.
            loginTableModel = loginDatabase!!.Orders().GetClips()
            return loginTableModel
        }

        fun insertClips(context: Context,Clips: ClipListDataModel) {
            loginDatabase = initializeDB(context)
            CoroutineScope(Dispatchers.IO).launch {
                loginDatabase!!.Orders().InsertClips(Clips)
            }
        }

        /**
         * Like the inserts, this returns at once; the delete finishes later on the IO dispatcher.
         */
        fun deleteClips(context: Context){
            loginDatabase = initializeDB(context)
            CoroutineScope(Dispatchers.IO).launch {
                loginDatabase!!.Orders().DeleteClips()
            }
        }
    }
}
