/*
 * Base for row holders that keeps the row view's context, which subclasses use to load images.
 */
package com.dralabex.videodownloadefast.cliplist.ui.adapters.viewHolders

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
     protected val context: Context = itemView.context
}
