/*
 * Shows a paged two-column grid of clips fetched from a remote service for one tag, and lets the
 * user switch the tag through a hashtag picker. Each view build runs onViewCreated, which sets up
 * the grid and requests the current page. Replies arrive on the main thread in setMovies, which
 * stores each clip through ClipViewModel and then fills or extends the adapter. The tag comes from
 * the TagTitle argument, else the ClipTag preference, else the tab title. Every reload goes
 * through RefreshThisFragment, which rebuilds the view and resets currentPage, isLoading and
 * isLastPage, the state that the scroll listener, getMovies and setMovies share.
 */
package com.dralabex.videodownloadefast.cliplist.ui.activities.Fragment

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.ybq.android.spinkit.SpinKitView
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.app.ControllerAdService
import com.dralabex.videodownloadefast.app.UtilController
import com.dralabex.videodownloadefast.cliplist.network.ApiClientClips
import com.dralabex.videodownloadefast.cliplist.network.ApiClientHashTags
import com.dralabex.videodownloadefast.cliplist.network.api.PostData
import com.dralabex.videodownloadefast.cliplist.network.api.PostDataHashTags
import com.dralabex.videodownloadefast.cliplist.ui.adapters.MovieListAdapter
import com.dralabex.videodownloadefast.cliplist.utils.recyclerView.PaginationScrollListener
import com.dralabex.videodownloadefast.model.ClipListDataModel
import com.dralabex.videodownloadefast.viewmodel.ClipViewModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class ClipListFrag(private var ThisTitleTab: String = "") : Fragment(R.layout.clip_list_activity) {
    private lateinit var clipViewModel: ClipViewModel
    private lateinit var progressdialog:ProgressDialog
    companion object{
        /**
         * The title goes both into the constructor and into the arg_title argument. The arguments
         * bundle is later replaced by one holding only TagTitle, so afterwards only the field and
         * the saved state still hold the title.
         */
        fun newInstance(title: String): Fragment {
            val bundle = Bundle()
            bundle.putString("arg_title", title)
            val fragment = ClipListFrag(title)
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * Each time the tab becomes visible the list reloads with TagTitle cleared, so a hashtag
     * picked earlier gives way to the ClipTag preference or the tab title.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser){
            RefreshThisFragment(true)
        }
    }
    /**
     * With b true any picked hashtag is dropped. With b false the current arguments stay, so
     * swipe, retry and a hashtag choice reload the same or the chosen tag.
     */
    fun RefreshThisFragment(b:Boolean){

        // Detaching and re-attaching rebuilds this fragment's view
        // (in two transactions: since Fragment 1.3 a detach and attach in one do not rebuild it)
        fragmentManager!!.beginTransaction().detach(this).commit()
        fragmentManager!!.beginTransaction().attach(this).commit()
        if (b) {
            val bundle = Bundle()
            bundle.putString("TagTitle", null)
            arguments = bundle
        }
        // commit only schedules the transactions, so these resets land before the rebuilt view's
        // onViewCreated calls getMovies, which then starts again at page 1.
        currentPage = 1
        isLoading = false
        isLastPage = false
    }
    /**
     * Context of the view's container, kept so that setMovies can pass it to insertClips.
     */
    var thiscontext: Context? = null

    /**
     * After a process restore the fragment manager re-creates this fragment with no title, so the
     * title is kept in the saved state and read back here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThisTitleTab = savedInstanceState?.getString("arg_title") ?: ThisTitleTab
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("arg_title", ThisTitleTab)
    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        thiscontext=container?.context
        return inflater.inflate(R.layout.clip_list_activity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clipViewModel = ViewModelProvider(this).get(ClipViewModel::class.java)
        InitMyJob()
        RefreshSwipe()
        // OpenHashTags runs first because it creates progressdialog, which both hashtag reply
        // handlers dismiss.
        requireView().findViewById<FrameLayout>(R.id.hashtags).setOnClickListener {
            OpenHashTags()
            GetHashTags()
        }
    }

    private fun OpenHashTags() {
        progressdialog = ProgressDialog(requireContext())
        progressdialog.setMessage("Loading ...")
        progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressdialog.setMax(100)
        progressdialog.getMax()
        progressdialog.getProgress()
        // The user can close the dialog, but the request keeps running, and setHashTags still
        // opens the picker when it answers.
        progressdialog.setCancelable(true)
        progressdialog.show()
    }

    private fun RefreshSwipe() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            // Waits one second on the main thread, then stops the refresh indicator and reloads
            // page 1 with the current tag kept.
            Handler().postDelayed({
                val pullToRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                pullToRefresh?.also {
                    it.isRefreshing = false
                    RefreshThisFragment(false)
                }
            }, 1_000)
        }
    }

    private fun InitMyJob() {
        setRecyclerView()
        val spinner: SpinKitView =
                requireView().findViewById(R.id.progressBar)
        // Stays visible until the first reply or error hides it.
        spinner.visibility = View.VISIBLE
        getMovies(currentPage)
    }

    private fun setRecyclerView() {

        // GridLayoutManager extends LinearLayoutManager, so the two-column grid can be handed to
        // PaginationScrollListener.
        val linear: LinearLayoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = linear
        requireView().findViewById<RecyclerView>(R.id.rvList)
                .addOnScrollListener(object : PaginationScrollListener(linear) {
                    override fun loadMoreItems() {
                        // Set before the request, so the isLoading override below reports true
                        // until setMovies handles the reply for this later page.
                        this@ClipListFrag.isLoading = true
                        currentPage++
                        getMovies(currentPage)
                    }

                    // Both values are read live from the fragment, so resets in
                    // RefreshThisFragment and updates in setMovies reach the listener.
                    override val isLastPage: Boolean
                        get() = this@ClipListFrag.isLastPage
                    override val isLoading: Boolean
                        get() = this@ClipListFrag.isLoading
                })
        requireView().findViewById<RecyclerView>(R.id.rvList).setHasFixedSize(true)

        movieListAdapter = MovieListAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = movieListAdapter


    }

    private fun getMovies(currentPage: Int) {

        // getString gives null when TagTitle is missing or cleared, and toString turns that into
        // the text "null", so both cases fall through to the preference lookup.
        val Tag: String = if (this.arguments?.getString(
                        "TagTitle").toString()!="null"
        ) {
            this.arguments?.getString("TagTitle").toString()
        } else {
            val prefs: SharedPreferences = requireActivity().getSharedPreferences(
                    "SharesTipTop",
                    MODE_PRIVATE
            )
            // Preference tags are normalised before use, so "#Funny Cats" becomes "funnycats". A
            // missing ClipTag falls back to the tab title unchanged.
            val clipTag = prefs.getString("ClipTag", "null").toString()
            if (clipTag == "null")
                ThisTitleTab
            else
            clipTag.toLowerCase().replace("\\s".toRegex(), "").replace("#", "")
        }
        // The resolved tag and page are stored on every request, before any reply comes back.
        saveLastTag(Tag)
        saveLastPage(currentPage)
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where the views are touched. An earlier clip request still out is dropped.
        clipsDisposable?.dispose()
        moviesDisposable = ApiClientClips.getMoviesApi()
                .GetClipList(
                        PostData(UtilController.GetAndroidId(
                                requireContext()),
                                "2.5.0",
                                Tag,
                                "API_KEY_PLACEHOLDER", currentPage
                        )
                )
                .subscribeOn(
                        io.reactivex.schedulers.Schedulers.io()
                )
                .observeOn(
                        io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                )
                .subscribe({ setMovies(it, currentPage) }, { throwable ->
                    handleError(throwable)
                });
        // Both fields now hold this request. GetHashTags may later overwrite moviesDisposable,
        // while clipsDisposable keeps the clip request.
        clipsDisposable = moviesDisposable

    }

    /**
     * The spinner is hidden and the no_internet layout is added. Its retry button rebuilds the
     * view and keeps the current tag.
     */
    private fun handleError(it: Throwable) {
        val spinner: SpinKitView =
                requireView().findViewById(R.id.progressBar)
        spinner.setVisibility(View.GONE);
        val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        requireView().findViewById<FrameLayout>(R.id.NoInternet).addView(inflater.inflate(R.layout.no_internet, null))
        requireView().findViewById<Button>(R.id.tryNoAgain).setOnClickListener {
            RefreshThisFragment(false)
        }

    }

    /**
     * Handles the reply as the page its request was made with.
     */
    private fun setMovies(moviesList: ArrayList<ClipListDataModel>, currentPage: Int) {
        for(i in 0 until moviesList.size)
        {
            // Every clip of the reply is handed to ClipViewModel, using the saved container
            // context, before the list is updated.
            clipViewModel.insertClips(thiscontext!!,moviesList[i])
        }



        val spinner: SpinKitView =
                requireView().findViewById(R.id.progressBar)
        spinner.setVisibility(View.GONE);

        // Page 1 replaces the list even when the reply is empty, and no_data is not shown for it;
        // only a later page can end paging.
        if (currentPage == 1) {
            movieListAdapter.setMovies(moviesList)
            movieListAdapter.addLoadingFooter()
            movieListAdapter.notifyDataSetChanged()

        } else {
            // For example, if page 2 returns 10 clips, the footer moves below them and isLoading
            // is cleared. An empty page 3 removes the footer, sets isLastPage and shows the
            // no_data view, whose retry reloads the tag from page 1.
            if (moviesList.size != 0) {
                ControllerAdService.loadNativeAd(requireContext())
                movieListAdapter.removeLoadingFooter()
                isLoading = false
                movieListAdapter.addAll(moviesList)
                movieListAdapter.addLoadingFooter()
            } else {
                movieListAdapter.removeLoadingFooter()
                isLoading = false
                isLastPage = true

                val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                requireView().findViewById<FrameLayout>(R.id.NoInternet).addView(inflater.inflate(R.layout.no_data, null))
                requireView().findViewById<Button>(R.id.tryNoData).setOnClickListener {
                    RefreshThisFragment(false)
                }
            }
        }
    }

    private lateinit var movieListAdapter: MovieListAdapter
    /**
     * Pagination state shared by the scroll listener, getMovies and setMovies. RefreshThisFragment
     * resets all three.
     */
    private var currentPage = 1
    private var isLastPage = false
    private var isLoading = false

    /**
     * This disposes the request assigned last, clips or hashtags, and the clip request still out.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!moviesDisposable.isDisposed) {
            moviesDisposable.dispose()
        }
        clipsDisposable?.dispose()
    }

    /**
     * Holds whichever request, clips or hashtags, was assigned last, since getMovies and
     * GetHashTags both write it.
     */
    private lateinit var moviesDisposable: Disposable
    private var clipsDisposable: Disposable? = null

    /**
     * Writes LastTag into the same SharesTipTop file that getMovies reads ClipTag from. apply
     * queues the write, and commit then writes it synchronously.
     */
    private fun saveLastTag(tag: String) {
        val pref = requireActivity().getSharedPreferences("SharesTipTop", MODE_PRIVATE)
        val editor = pref.edit()
        editor.putString("LastTag", tag)
        editor.apply()
        editor.commit()
    }

    /**
     * Stores the requested page as LastPage in SharesTipTop, written the same way as saveLastTag.
     */
    private fun saveLastPage(page: Int) {
        val pref = requireActivity().getSharedPreferences("SharesTipTop", MODE_PRIVATE)
        val editor = pref.edit()
        editor.putInt("LastPage", page)
        editor.apply()
        editor.commit()
    }
    private fun GetHashTags() {
        val responseBodyObservable: Observable<java.util.ArrayList<String>> = ApiClientHashTags.getHashTagsApi()
                .getHashTagsList(
                        PostDataHashTags(
                                UtilController.GetAndroidId(
                                        requireContext()
                                ),
                                "2.5.0",
                                "API_KEY_PLACEHOLDER"
                        )
                )
                .subscribeOn(
                        io.reactivex.schedulers.Schedulers.io()
                )
                .observeOn(
                        io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                )
        // Stored in moviesDisposable, replacing the clip request's handle there. Both setHashTags
        // and handleErrorHashTags dismiss the progress dialog.
        moviesDisposable = responseBodyObservable.subscribe({ setHashTags(it) }, { throwable ->
            handleErrorHashTags(
                    throwable
            )
        })
    }
    private fun setHashTags(listHashTags: ArrayList<String>) {
        progressdialog.dismiss()
        // Display each tag with a leading '#', but keep the raw tag for the request
        val newlisttag = listHashTags.clone() as ArrayList<String>
        for (i in 0 until newlisttag.size) {
            newlisttag[i] = newlisttag[i].replace(newlisttag[i], "#" + newlisttag[i])
        }
        val tabChooser = AlertDialog.Builder(requireContext())
        tabChooser.setTitle("HashTags")
        tabChooser.setCancelable(true)
        // clone keeps the order, so index i of the shown list with "#" picks listHashTags[i]. For
        // example, choosing "#funny" stores "funny" as TagTitle and reloads with it.
        tabChooser.setItems(newlisttag.toTypedArray()) { _, i ->
            val bundle = Bundle()
            bundle.putString("TagTitle", listHashTags[i])
            arguments = bundle
            RefreshThisFragment(false)
        }
        val alertDialog = tabChooser.create()
        val displayMetrics = resources.displayMetrics
        // The dialog takes 80% of the screen width and 70% of its height. For example, a 1080 by
        // 2340 pixel screen gives 864 by 1638.
        val width = (displayMetrics.widthPixels * 0.8).toInt()
        val height = (displayMetrics.heightPixels * 0.7).toInt()
        alertDialog.setCancelable(true)
        alertDialog.show()
        alertDialog.window?.setLayout(width, height)
    }
    /**
     * On failure the progress dialog is only dismissed; no picker or message appears.
     */
    private fun handleErrorHashTags(throwable: Throwable)
    {
        progressdialog.dismiss()

    }

}
