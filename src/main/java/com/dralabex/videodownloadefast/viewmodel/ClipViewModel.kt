package com.dralabex.videodownloadefast.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.dralabex.videodownloadefast.model.ClipListDataModel
import com.dralabex.videodownloadefast.repository.ClipRepository

class ClipViewModel: ViewModel(){

    /**
     * Null until GetClips runs; each later call replaces it with the repository's newest LiveData.
     */
    var liveDataLogin: LiveData<List<ClipListDataModel>>? = null

    fun insertClip(context: Context, id: Int, address: String, thumbnail: String, tags: String, createDate: String, duration: Int, fileSize: Int, clipType: String) {
        ClipRepository.insertClip(context, id, address, thumbnail, tags, createDate, duration, fileSize, clipType)
    }

    fun insertClips(context: Context, model: ClipListDataModel) {
        ClipRepository.insertClips(context, model)
    }

    /**
     * Stores and returns the same object, so callers and liveDataLogin observe one LiveData.
     */
    fun GetClips(context: Context): LiveData<List<ClipListDataModel>> {
        val clips = ClipRepository.getClips(context)!!
        liveDataLogin = clips
        return clips
    }

    fun DeleteClips(context: Context) {
        ClipRepository.deleteClips(context)
    }

}
