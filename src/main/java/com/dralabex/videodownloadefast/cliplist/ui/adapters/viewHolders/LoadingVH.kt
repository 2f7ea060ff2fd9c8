/*
 * Holder for footer and ad-placeholder rows: it binds no data, so the inflated layout shows
 * unchanged.
 */
package com.dralabex.videodownloadefast.cliplist.ui.adapters.viewHolders

import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

class LoadingVH(itemView: View) : RecyclerView.ViewHolder(itemView){
     private var Progress:ProgressBar?=null
}
