/*
 * Passes clip inserts, reads and deletes straight to ClipRepository with the caller's Context, and
 * keeps the LiveData from the latest GetClips call in a field.
 */
package com.dralabex.videodownloadefast.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.dralabex.videodownloadefast.model.ClipListDataModel
import com.dralabex.videodownloadefast.repository.ClipRepository

class ClipViewModel: ViewModel(){

    /**
     * Stays null until GetClips runs, and each call replaces it.
     */
    var liveDataClips: LiveData<List<ClipListDataModel>>? = null

    fun insertClip(context: Context, id: Int, address: String, thumbnail: String, tags: String, createDate: String, likes: Int, seens: Int, clipType: String) {
        ClipRepository.insertClip(context, id, address, thumbnail, tags, createDate, likes, seens, clipType)
    }

    fun insertClips(context: Context, model: ClipListDataModel) {
        ClipRepository.insertClips(context, model)
    }

    /**
     * Stores and returns the same object, so callers and liveDataClips observe one LiveData.
     */
    fun GetClips(context: Context): LiveData<List<ClipListDataModel>> {
        // The !! throws NullPointerException if the repository returns null, so this method never
        // stores null in liveDataClips.
        val clips = ClipRepository.getClips(context)!!
        liveDataClips = clips
        return clips
    }

    fun DeleteClips(context: Context) {
        ClipRepository.deleteClips(context)
    }

}
