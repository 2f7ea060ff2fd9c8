/*
 * Holds a package-level PageNumber fixed at 1, compiled into class HomeFragmentKt.
 */
@file:JvmName("HomeFragmentKt")

package com.dralabex.videodownloadefast.clipdetails.ui.home.fragment

val PageNumber = 1
