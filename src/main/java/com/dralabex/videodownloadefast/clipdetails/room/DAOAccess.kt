/*
 * Declares the Room operations on Clip_Table: both inserts overwrite a row whose key already
 * exists, DeleteClips empties the table, and GetClips returns LiveData that emits the full list
 * again whenever the table changes.
 */
package com.dralabex.videodownloadefast.clipdetails.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dralabex.videodownloadefast.model.ClipListDataModel

@Dao
interface DAOAccess {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun InsertClip(clip: ClipListDataModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun InsertClips(clip: ClipListDataModel)

    @Query("DELETE FROM Clip_Table")
    suspend fun DeleteClips()

    @Query("SELECT * FROM Clip_Table ")
    fun GetClips(): LiveData<List<ClipListDataModel>>
}
