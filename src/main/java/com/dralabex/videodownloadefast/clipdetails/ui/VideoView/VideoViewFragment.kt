/*
 * Shows one clip on a page: it plays the clip's address in an ExoPlayer, shows its thumbnail, tags
 * and like count, and handles like, seen, hashtag, download and share actions. The player is built
 * in newInstance, or in onViewCreated when none exists, and is prepared paused with repeat-all.
 * setData binds it to the PlayerView. After that, lifecycle callbacks and the tap handler drive it
 * only through playWhenReady, while isplayVideo keeps the user's play or pause choice across
 * onPause and onResume. Like and seen requests run on the io scheduler and update the shared
 * clipListDataModel on the main thread. Download and share both go through ShareAndDownload, which
 * writes into a "Video" folder under the app cache.
 */
package com.dralabex.videodownloadefast.clipdetails.ui.VideoView

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.PRDownloaderConfig
import com.downloader.Progress
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.hendraanggrian.appcompat.widget.SocialView
import com.like.LikeButton
import com.like.OnLikeListener
import com.dralabex.videodownloadefast.R
import com.dralabex.videodownloadefast.app.MyApp
import com.dralabex.videodownloadefast.app.UtilController
import com.dralabex.videodownloadefast.clipdetails.Api.ClientApiLike
import com.dralabex.videodownloadefast.clipdetails.Api.ClientApiSeen
import com.dralabex.videodownloadefast.clipdetails.Api.PostSeenData
import com.dralabex.videodownloadefast.clipdetails.Api.postLikeData
import com.dralabex.videodownloadefast.clipdetails.ui.home.fragment.HomeFragment
import com.dralabex.videodownloadefast.cliplist.ui.activities.ClipListActivity
import com.dralabex.videodownloadefast.model.ClipListDataModel
import com.dralabex.videodownloadefast.model.LikeAndSeenResult
import com.yasirkula.unity.NativeGallery
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_story_view.*
import java.io.File
import java.util.ArrayList

class VideoViewFragment : Fragment(R.layout.layout_story_view) {
    private var clipListDataModel: ClipListDataModel? = null
    /**
     * The user's play or pause choice. It starts true, is flipped only by the play and pause
     * button handlers, and onResume reads it to decide whether to play again.
     */
    private var isplayVideo: Boolean = true
    private var cacheDataSourceFactory: CacheDataSourceFactory? = null
    private var mediaSource: ProgressiveMediaSource? = null
    private var storyUrl: String? = null
    private var toPlayVideoPosition = -1
    private val simpleCache = MyApp.simpleCache
    private var simplePlayer: SimpleExoPlayer? = null
    /**
     * Set to true by disableThumbnail.
     */
    private var isShowedThumbnail: Boolean = false
    /**
     * Filled in by newInstance before the fragment is attached, because prepareVideoPlayer needs a
     * Context while requireContext would still throw.
     */
    private var contex: Context? = null
    private var destinationFile: File? = null

    companion object {
        /**
         * Stores the model in the arguments under the key that onViewCreated reads back. It builds
         * and prepares the player at once, so the player exists before any view does.
         */
        fun newInstance(
            storiesDataModel: ClipListDataModel,
            requireActivity: FragmentActivity
        ): VideoViewFragment {
            val fragment = VideoViewFragment()
            val bundle = Bundle()
            bundle.putParcelable(
                "KEY_STORY_DATA",
                storiesDataModel
            )
            fragment.arguments = bundle
            fragment.contex = requireActivity
            fragment.prepareVideoPlayer(storiesDataModel.address)
            fragment.prepareMedia(storiesDataModel.address)
            fragment.simplePlayer = fragment.getPlayer()
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Later code reaches this with !!, so arguments without a model fail with a
        // NullPointerException at the first such use.
        clipListDataModel = arguments?.getParcelable("KEY_STORY_DATA")
        // A fragment the system re-created, or a view built again after the pager destroyed the
        // last one (which released its player), has no player yet: one is built for this clip.
        if (simplePlayer == null) {
            contex = requireActivity()
            prepareVideoPlayer(clipListDataModel?.address)
            prepareMedia(clipListDataModel?.address)
        }
        // Runs after the player block because setData binds simplePlayer to the PlayerView and
        // sends the seen request for the model read above.
        setData()
        // The thumbnail stays on screen until the player reports STATE_READY.
        SetThumbNailLoading()

        SetProfileImage()
        //on click listeners
        text_view_Tags!!.setOnHashtagClickListener(object : SocialView.OnClickListener {
            override fun onClick(view: SocialView, text: CharSequence) {
                clickOnHashTag(text.toString())
            }
        })

        ViewForClickPause.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                clickPauseOrPlayBtn()
            }

        })

        image_view_option_download.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                clickDownload()
            }

        })

        // liked() sends the request through clickLike and then makes the button unclickable, so a
        // second like cannot follow. unLiked only lowers the local count and shows it; no request
        // is sent.
        Like_btn.setOnLikeListener(object : OnLikeListener {
            override fun liked(likeButton: LikeButton) {
                clickLike()
                likeButton.isClickable = false
            }

            override fun unLiked(likeButton: LikeButton) {
                clipListDataModel!!.likes = clipListDataModel!!.likes - 1
                image_view_option_like_title?.text = clipListDataModel!!.likes.toString()

            }

        })
        image_view_option_share.setOnClickListener(View.OnClickListener {
            Share()
        })

        // Restores the liked look from the model, which SetLikeClip sets to true after a like.
        if (clipListDataModel!!.hasLike)
            Like_btn.isLiked = true

        // Added after the player exists, so the spinner and thumbnail follow this player's states.
        simplePlayer?.addListener(playerCallback)
    }

    /**
     * On buffering the spinner is shown; on ready both the spinner and the thumbnail are hidden.
     * Idle and ended leave the views as they are. Views are looked up through view?, so a callback
     * that comes after the view is gone does nothing.
     */
    private val playerCallback: Player.EventListener = object : Player.EventListener {
        override fun onPlayerStateChanged(
            playWhenReady: Boolean,
            playbackState: Int
        ) {
            when (playbackState) {
                Player.STATE_BUFFERING -> {

                    view?.findViewById<SpinKitView>(R.id.ProgressThumbnailClip)?.visibility =
                        View.VISIBLE

                }
                Player.STATE_READY ->
                {
                    view?.findViewById<SpinKitView>(R.id.ProgressThumbnailClip)?.visibility =
                        View.GONE
                    view?.findViewById<ImageView>(R.id.thumbnailClip)?.visibility = View.GONE
                }

            }


        }

        override fun onLoadingChanged(isLoading: Boolean) {
            super.onLoadingChanged(isLoading)


        }
    }

    /**
     * Loads the clip thumbnail into the cover image, with a placeholder, full disk caching and a
     * cross-fade. requireView makes this valid only after the view exists.
     */
    fun SetThumbNailLoading() {
        Glide
            .with(requireActivity())
            .load(clipListDataModel?.thumbnail)
            .placeholder(R.drawable.bc_cart_clip_list)
            .apply(
                RequestOptions().diskCacheStrategy(
                    DiskCacheStrategy.ALL
                )
            )
            .apply(RequestOptions().skipMemoryCache(false))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(requireView().findViewById(R.id.thumbnailClip))
    }

    /**
     * Loads the same thumbnail URL into the profile picture view.
     */
    fun SetProfileImage() {
        Glide
            .with(requireActivity())
            .load(clipListDataModel?.thumbnail)
            .placeholder(R.drawable.bc_cart_clip_list)
            .apply(
                RequestOptions().diskCacheStrategy(
                    DiskCacheStrategy.ALL
                )
            )
            .apply(RequestOptions().skipMemoryCache(false))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(requireView().findViewById(R.id.image_view_profile_pic))
    }


    /**
     * The cast assumes the nav host holds a HomeFragment; any other fragment there throws
     * ClassCastException.
     */
    private fun clickOnHashTag(text: String) {
        val fragment =
            requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as HomeFragment

        // click on back


        fragment.BackPressed()

        //commit shard Preferences
        val editor: SharedPreferences.Editor =
            requireActivity().getSharedPreferences(
                "SharesTipTop",
                Context.MODE_PRIVATE
            ).edit()
        // Stores the tapped tag in private shared preferences under "ClipTag", where the list
        // screen can read it.
        editor.putString(
            "ClipTag",
            text
        )
        editor.apply()
        editor.commit()
        // The player is released before leaving, so sound stops before this activity finishes.
        releasePlayer()

        val intent = Intent(
            activity,
            ClipListActivity::class.java
        )
        // An instance of ClipListActivity already in the task is brought forward rather than
        // created again.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
        activity?.finish()
        requireActivity().overridePendingTransition(
            R.anim.in_two_activity,
            R.anim.out_two_activity
        )
        //end commit Shared Preferences


    }

    private fun clickLike() {
        // The count is updated locally before the request. Because onErrorApi is empty, a failed
        // request leaves the incremented count in place.
        SetLikeClip()
        val Api = ClientApiLike.getLikeApi()
        val ClientLikeData =
            postLikeData(
                UtilController.GetAndroidId(requireContext()),
                clipListDataModel!!.id,
                "2.5.0",
                "YOUR_APP_KEY"
            )
        // The success callback is successHasSeen, so a liked clip is also marked as seen.
        val call = Api.SetLikeClip(ClientLikeData)
        call.subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        )
            .subscribe(
                { data: ArrayList<LikeAndSeenResult> -> successHasSeen(data) }
            ) { t: Throwable ->
                onErrorApi(
                    t
                )
            }
    }

    /**
     * Example: likes 4 becomes 5 and the label shows "5". hasSeen is also set, so setSeenClip
     * sends no seen request for this model afterwards.
     */
    private fun SetLikeClip() {
        clipListDataModel!!.hasLike = true
        clipListDataModel!!.hasSeen = true
        clipListDataModel!!.likes = clipListDataModel!!.likes + 1
        image_view_option_like_title?.text = clipListDataModel!!.likes.toString()

    }

    /**
     * Sends at most one seen request per model while hasSeen is false; success sets hasSeen, so
     * building the view again does not send it twice.
     */
    private fun setSeenClip() {
        if (!clipListDataModel!!.hasSeen) {
            val Api = ClientApiSeen.getSeenApi()
            val ClientSeenData =
                PostSeenData(
                    UtilController.GetAndroidId(requireContext()),
                    clipListDataModel!!.id,
                    "2.5.0",
                    "YOUR_APP_KEY"
                )
            val call = Api.SetSeenClip(ClientSeenData)
            call.subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            )
                .subscribe(
                    { data: ArrayList<LikeAndSeenResult> -> successHasSeen(data) }
                ) { t: Throwable ->
                    onErrorApi(
                        t
                    )
                }
        }
    }

    /**
     * Shared by the like and seen calls. After a failed seen request hasSeen stays false, so the
     * next setData sends the request again.
     */
    private fun onErrorApi(t: Throwable) {
    }

    private fun successHasSeen(data: ArrayList<LikeAndSeenResult>) {
        clipListDataModel!!.hasSeen = true
    }

    private fun setData() {
        setSeenClip()
        // Null tags make the !! below throw.
        val tagArray =
            clipListDataModel?.tags?.split(",")
        var tags = ""
        // Each tag is put in front of the text built so far, so "a,b,c" becomes "#c #b #a ",
        // reversed and ending in a space. An empty tags string gives "# ".
        for (tagTmp in tagArray!!) {
            tags = "#$tagTmp $tags"
        }
        text_view_Tags.text = tags
        image_view_option_like_title?.text = clipListDataModel?.likes?.toString()
        // Binds the player here; its surface is cleared when releasePlayer runs.
        player_view_story.player = simplePlayer
        storyUrl = clipListDataModel?.address
    }

    /**
     * Only pauses; the player and its buffer stay, so resuming is quick.
     */
    override fun onPause() {
        pauseVideo()
        super.onPause()
    }

    override fun onResume() {
        restartVideo()

        super.onResume()
        // A clip that was playing plays again; a clip the user paused stays paused.
        if (isplayVideo) playVideo()
    }

    /**
     * The player may already be released by onDestroyView; releasePlayer copes with a null player.
     */
    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    fun disableThumbnail() {
        view?.findViewById<ImageView>(R.id.thumbnailClip)?.visibility = View.GONE
        isShowedThumbnail = true
    }


    // exo player
    private fun prepareVideoPlayer(linkUrl: String?) {
        // A fresh player is built every time. The media source reads the address straight through
        // DefaultDataSourceFactory.
        simplePlayer = SimpleExoPlayer.Builder(contex!!).build()
        val uri =
            Uri.parse(linkUrl)
        val userAgent =
            Util.getUserAgent(contex!!, "exo")
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            contex!!, userAgent
        )
        mediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                uri
            )
    }

    private  fun getPlayer(): SimpleExoPlayer? {
        return simplePlayer
    }

    /**
     * Needs mediaSource from prepareVideoPlayer first, or the !! throws. Position and state are
     * reset, playback loops, and it starts paused until playVideo sets playWhenReady.
     */
    private fun prepareMedia(linkUrl: String?) {
        simplePlayer?.prepare(mediaSource!!, true, true)
        simplePlayer?.repeatMode = Player.REPEAT_MODE_ALL
        simplePlayer?.playWhenReady = false
        toPlayVideoPosition = -1
    }



    private fun restartVideo() {
    }

    fun seekVideo() {

    }


    private fun setArtwork(drawable: Drawable, playerView: PlayerView) {
        playerView.useArtwork = true
        playerView.defaultArtwork = drawable
    }


    /**
     * These change only playWhenReady and do nothing once the player is null.
     */
    fun playVideo() {
        simplePlayer?.playWhenReady = true
    }

    fun pauseVideo() {
        simplePlayer?.playWhenReady = false
    }

    fun releasePlayer() {
        // Playback is paused before stop and release. This method runs from onDestroyView,
        // onDetach, onDestroy and the hashtag click, so it can run more than once. The released
        // player is dropped, so a view built again gets a new one.
        this.pauseVideo()
        Log.e("release", "releasePlayer: exo")
        // stop(true) also resets the player's state before release.
        simplePlayer?.stop(true)
        simplePlayer?.release()
        simplePlayer?.setVideoSurface(null)
        simplePlayer = null



    }

    /**
     * Taps flip between the two button handlers according to isplayVideo.
     */
    private fun clickPauseOrPlayBtn() {
        if (isplayVideo) pauseBtnVideo() else playBtnVideo()
    }

    /**
     * Shows the play icon and brings it to full opacity in 250 ms, so the pause is visible.
     * requireView makes it throw when no view exists, which is why the download callbacks check
     * view first.
     */
    fun pauseBtnVideo() {
        Glide.with(requireActivity())
            .load(R.drawable.ic_baseline_play_arrow_24)
            .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
            .into(requireView().findViewById(R.id.playBtn))
        isplayVideo = false
        pauseVideo()
        requireView().findViewById<AppCompatImageView>(R.id.playBtn).animate().alpha(1f)
            .setDuration(250)

    }

    /**
     * Shows the pause icon and fades it out over 2000 ms, so it disappears while the clip plays.
     */
    fun playBtnVideo() {
        Glide.with(requireActivity())
            .load(R.drawable.exo_icon_pause)
            .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
            .into(requireView().findViewById(R.id.playBtn))

        isplayVideo = true
        playVideo()
        requireView().findViewById<AppCompatImageView>(R.id.playBtn).animate()
            .alpha(0f)
            .setDuration(2000)

    }

    // Download or Share Video
    private fun clickDownload() {

        // requestPermissions returns at once, and the download below starts in the same call
        // without waiting for the user's answer. Its target folder is in the app's own cache.
        if (hasNoPermissions()) requestPermission()
        ShareAndDownload(false)
    }

    /**
     * Returns cacheDir/Video and creates that one folder when it is missing. Download and share
     * both use this path, so they find the same file.
     */
    fun getRootDirPath(context: Context): String? {

        val cacheDir: File = context.applicationContext.cacheDir
        val appspecificfile = File(
            cacheDir.absolutePath,
            "Video"
        )
        if (!appspecificfile.isDirectory) {
            appspecificfile.mkdir()
        }

        return appspecificfile.path

    }


    /**
     * isShare picks what happens after completion: share the file, or show the pause button and
     * play again.
     */
    private fun ShareAndDownload(isShare: Boolean) {

        PRDownloader.initialize(requireContext())
        val progressdialog: ProgressDialog = ProgressDialog(requireContext())
        progressdialog.setMessage("Downloading ...")
        progressdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressdialog.setProgress(0)
        progressdialog.setCancelable(true)
        // The dialog stays indeterminate until the first progress callback gives a real
        // percentage.
        progressdialog.setIndeterminate(true)
        progressdialog.setMax(100)
        progressdialog.show()

        val url: String? = clipListDataModel?.address
        println(url)
        // The file name is the id plus the last 10 characters of the address. For example, id 42
        // and an address ending "abc123.mp4" give "42abc123.mp4". An address shorter than 10
        // characters, including a null one turned into "null", throws
        // StringIndexOutOfBoundsException.
        val fileName = clipListDataModel?.id.toString() + clipListDataModel?.address.toString()
            .substring(
                clipListDataModel?.address.toString().length - 10,
                clipListDataModel?.address.toString().length
            )
        // With the database on, PRDownloader keeps download progress so it can resume a partly
        // fetched file.
        val config = PRDownloaderConfig.newBuilder()
            .setDatabaseEnabled(true)
            .build()
        PRDownloader.initialize(requireContext(), config)

        PRDownloader.download(
            url,
            getRootDirPath(requireActivity()),
            fileName
        )
            .build()
            .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                override fun onStartOrResume() {
                    // Playback is paused while the download runs. Completion or an error starts it
                    // again through playBtnVideo. A clip already left has nothing to pause.
                    if (view != null) pauseBtnVideo()
                }
            })
            .setOnPauseListener(object : OnPauseListener {
                override fun onPause() {
                }

            })
            .setOnCancelListener(object : OnCancelListener {
                override fun onCancel() {
                }
            })
            .setOnProgressListener(object : OnProgressListener {
                override fun onProgress(progress: Progress?) {

                    progressdialog.setIndeterminate(false)
                    // Example: 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
                    // A totalBytes of 0 throws ArithmeticException, and a null progress fails at
                    // the !! below.
                    val progressPercent: Long? =
                        progress?.currentBytes?.times(100)
                            ?.div(progress.totalBytes)
                    progressdialog.setProgress(progressPercent!!.toInt())

                }
            })
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    progressdialog.setProgress(100)
                    progressdialog.dismiss()
                    // A clip or screen left before the download ends has no view to go on with;
                    // the file stays in the cache folder.
                    if (view == null) return
                    val file_name =
                        File(getRootDirPath(requireActivity()), fileName)
                    val filePath = file_name.toString().replace("file://", "")
                    // The cached file is handed to NativeGallery.SaveMedia so it also lands in the
                    // device gallery.
                    NativeGallery.SaveMedia(
                        requireActivity(),
                        2,
                        filePath,
                        "TipTopApp"
                    )
                    Toast.makeText(requireActivity(), "successfully downloaded!", Toast.LENGTH_SHORT)
                        .show()

                    // The file name equals the one Share checks, so later shares reuse this
                    // download.
                    if (isShare) shareVideo(fileName) else playBtnVideo()

                }

                // Closes the dialog and plays again; the partly written file is left in the cache
                // folder.
                override fun onError(error: com.downloader.Error?) {
                    progressdialog.dismiss()
                    if (view == null) return
                    playBtnVideo()
                }

                fun onError(error: Error?) {
                    print(error!!.message)
                }

            })
    }

    /**
     * Returns a folder under the public DCIM directory and creates it when it is missing.
     */
    private fun GetFolderDownload(): String {
        val appspecificparentfile = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM
            ),

            "Tiptop"
        )
        if (!appspecificparentfile.exists()) {
            appspecificparentfile.mkdir()
        }
        return appspecificparentfile.path
    }

    // share Video
    private fun Share() {
        if (hasNoPermissions()) requestPermission()
        val fileName = clipListDataModel?.id.toString() + clipListDataModel?.address.toString()
            .substring(
                clipListDataModel?.address.toString().length - 10,
                clipListDataModel?.address.toString().length
            )
        val f = File(getRootDirPath(requireContext()), fileName)
        // An existing cached file is shared at once; otherwise it is downloaded first and shared
        // on completion.
        if (!f.exists()) ShareAndDownload(true) else shareVideo(fileName)
    }

    //some permission for StorageAccess
    val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.INTERNET
    )

    /**
     * True when any one of the three is not granted.
     */
    private fun hasNoPermissions(): Boolean {
        return (ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.INTERNET
        ) != PackageManager.PERMISSION_GRANTED)
    }

    fun requestPermission() {
        ActivityCompat.requestPermissions(requireActivity(), permissions, 0)
    }


    // Share Video
    fun shareVideo(filename: String) {
        // Pauses through the button handler, so the play icon shows while the share sheet is open.
        pauseBtnVideo()
        val fileWithinAppDir = File(getRootDirPath(requireActivity()), filename)
        // The authority has to match the app's declared FileProvider, and that provider's paths
        // have to cover the cache "Video" folder, or getUriForFile throws
        // IllegalArgumentException.
        val uriFromFile: Uri = FileProvider.getUriForFile(
            requireActivity(),
            "com.dralabex.videodownloadefast.fileprovider",
            fileWithinAppDir
        )
        // The read grant lets the receiving app open the content URI. The extra text is sent along
        // with the video.
        val shareIntent =
            ShareCompat.IntentBuilder.from(requireActivity())
                .setType("video/*")
                .intent.putExtra(Intent.EXTRA_STREAM, uriFromFile)
                .setAction(Intent.ACTION_SEND)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(
                    Intent.EXTRA_TEXT,
                    "Install \uD83D\uDC47\uD83D\uDC47 To watch more video\n" +
                            "             Available on Play Store:\n" +
                            "             https://play.google.com/store/apps/details?id=com.dralabex.videodownloadefast&referrer=utm_source%3Dapp"
                )
        startActivity(shareIntent)
    }


    /**
     * Releases after detaching too, in case the view callbacks did not release it.
     */
    override fun onDetach() {

        super.onDetach()
        releasePlayer()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The player ends with the view, so a view built again gets a new player in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        releasePlayer()
    }

}
