/*
 * Shows clips in two tabs, Popular and Recent, and opens the video player for a tapped clip. It
 * can also open the Unity screen once permissions are granted. The "SharesTipTop" preferences are
 * the state the methods share. onCreate reads "popPup" and selecting a tab resets "ClipTag".
 * Tapping a clip writes "CurrentClipIndex" before VideoPlayerActivity starts, and onRestart reads
 * "ClipTag" to decide whether to rebuild the screen.
 */
package com.dralabex.videodownloadefast.cliplist.ui.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.app.MainUnityActivity
import com.dralabex.videodownloadefast.app.PopPup
import com.dralabex.videodownloadefast.app.UtilController
import com.dralabex.videodownloadefast.clipdetails.ui.main.activity.VideoPlayerActivity
import com.dralabex.videodownloadefast.cliplist.ui.activities.Fragment.ClipListFrag
import java.util.ArrayList

class ClipListActivity : AppCompatActivity() {
    private lateinit var adapter: ViewPagerAdapter
    var indexVisibleFrag: Int = 0
    var sharedPref: SharedPreferences? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPref = getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)
        // The rating prompt appears only when GetOpenedForRate returns exactly 2 or 6.
        if (UtilController.GetOpenedForRate(this) == 2 || UtilController.GetOpenedForRate(this) == 6) {
            UtilController.ShowRating(this)
        }
        // sharedPref was assigned just above, so the non-null assertion holds here. The pop-up
        // shows only when "popPup" is stored as true; a missing key defaults to false.
        if (sharedPref?.getBoolean("popPup", false)!!) {
            PopPup.ShowPopPup(this)
        }
        setContentView(R.layout.activity_fixed_tab)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        setupViewPager(viewPager)

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setupWithViewPager(findViewById(R.id.viewpager))

        // This listener moves the tab indicator when the user swipes pages. The tab listener below
        // moves the pager when a tab is tapped, so the two stay in step either way.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.tabLayout)))
        findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    findViewById<ViewPager>(R.id.viewpager).setCurrentItem(tab.position)
                    // Stores the page index for other code to read.
                    indexVisibleFrag = tab.position
                    var sharedPref = getSharedPreferences("SharesTipTop", Context.MODE_PRIVATE)
                    var editor = sharedPref.edit()
                    // The literal string "null" is the "no tag" marker that onRestart compares
                    // against.
                    editor.putString("ClipTag", "null");
                    editor.apply()
                    editor.commit()


                    // Tab 0 is Popular and tab 1 is Recent, matching the order of addFragment
                    // calls in setupViewPager.
                    if (tab.position == 0) {
                        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.setIcon(R.drawable.ic_pupolar_clicked)
                        findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.setIcon(R.drawable.ic_recent_noclick)
                    } else {
                        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.setIcon(R.drawable.ic_pupolar_noclick)
                        findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.setIcon(R.drawable.ic_recent_clicked)
                    }

                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })

        handleIntent(intent)

        // Page 0 is shown first, so the starting icons mark Popular as selected.
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.setIcon(R.drawable.ic_pupolar_clicked)
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.setIcon(R.drawable.ic_recent_noclick)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // onNewIntent runs when this activity instance is reused. setIntent makes later getIntent
        // calls return the new intent instead of the one that created the activity.
        overridePendingTransition(R.anim.in_two_activity, R.anim.out_two_activity)
        handleIntent(intent)
        setIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        if (intent != null && intent.extras != null) {
            val bundle = intent.extras
            if (bundle!!.containsKey("setColor")) {
            }
        }
    }

    fun loadUnityActivity(view: View) {
        if (UtilController.hasNoPermissions(this)) {
            UtilController.requestPermission(this)
        } else {
            val intent = Intent(this, MainUnityActivity::class.java)
            // REORDER_TO_FRONT brings an existing MainUnityActivity in this task forward instead
            // of stacking a new copy. finish then removes this list screen.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.in_two_activity, R.anim.out_two_activity)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, thePermissions: Array<String>,theGrantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, thePermissions, theGrantResults)
        var permissionCheck: Int = 0;
        // Counts granted results. For example, four grants give 4, which passes the check below.
        // Three grants out of four give 3, which does not, and the Unity screen stays closed.
        for (result in theGrantResults) {
            permissionCheck = permissionCheck + if ((theGrantResults.size == 0 || result != PackageManager.PERMISSION_GRANTED)) 0 else 1
        }
        if (permissionCheck > 3) {
            val intent = Intent(this, MainUnityActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.in_two_activity, R.anim.out_two_activity)
        }
    }


    private fun setupViewPager(viewPager: ViewPager) {


        adapter = ViewPagerAdapter(supportFragmentManager)
        // Insertion order decides tab positions: "papular" is at index 0 and "recent" at index 1.
        adapter.addFragment(ClipListFrag("papular"), "Popular")
        adapter.addFragment(ClipListFrag("recent"), "Recent")
        viewPager.adapter = adapter
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so getItem(i)
     * and getPageTitle(i) always describe the same page.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager) {
        val mFragmentList: ArrayList<ClipListFrag> =
            ArrayList()
        val mFragmentTitleList: ArrayList<String> =
            ArrayList()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: ClipListFrag, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }

    fun OnclickBtn(view: View) {
        val intent = Intent(this, VideoPlayerActivity::class.java)
        var editor = sharedPref?.edit()
        // The tapped view's tag must hold an Int. Any other type throws a ClassCastException
        // before the player starts.
        editor?.putInt("CurrentClipIndex", view.tag as Int)
        Log.e("OnclickBtn: ", view.tag.toString())
        editor?.apply()
        editor?.commit()
        startActivity(intent)
        overridePendingTransition(R.anim.in_two_activity, R.anim.out_two_activity)
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onRestart() {
        super.onRestart()
        // A missing "ClipTag" also reads as "null", so no restart happens. Any other stored value
        // finishes this instance and starts a fresh one, which rebuilds the tabs.
        if (sharedPref?.getString("ClipTag", "null").toString() != "null") {
            finish()
            startActivity(Intent(this, ClipListActivity::class.java))
        }
    }

    override fun onBackPressed() {
        // Back closes this activity and all activities below it in the same task, instead of
        // returning to the previous screen.
        finishAffinity()
    }
}
