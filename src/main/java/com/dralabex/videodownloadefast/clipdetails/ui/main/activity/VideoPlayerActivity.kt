/*
 * Activity for the clip player: it inflates activity_video_player, puts the fragment in place and
 * plays a custom animation on exit.
 */
package com.dralabex.videodownloadefast.clipdetails.ui.main.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.clipdetails.ui.home.fragment.HomeFragment
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hosts HomeFragment, the clip pager, in nav_host_fragment.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class VideoPlayerActivity : Hilt_VideoPlayerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        // Only on a fresh start. After recreation the FragmentManager restores the existing
        // HomeFragment, and replacing it again would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.nav_host_fragment, HomeFragment())
                .commit()
        }
    }

    /**
     * Releases the players before leaving.
     */
    override fun onBackPressed() {
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as HomeFragment).BackPressed()
        super.onBackPressed()
        // Called after super.onBackPressed, which finishes the activity, so the animation applies
        // to that exit.
        overridePendingTransition(R.anim.in_two_activity, R.anim.out_two_activity)
    }
}
