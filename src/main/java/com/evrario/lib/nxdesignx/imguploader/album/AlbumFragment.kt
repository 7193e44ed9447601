/*
 * Shows the device's images in a four-column grid, grouped into albums by folder, and lets the
 * user pick between a minimum and maximum number of them, handing back compressed copies through a
 * callback. newInstance packs the options into the arguments bundle, and onViewCreated reads them
 * back, builds the adapter and starts a background loader. The loader fills an album map on a
 * worker thread and posts it to the UI thread, where the "all images" album is shown first. Taps
 * on thumbnails, or returns from the preview pager, update chosenList, then albumMode, then the
 * commit button. The adapter and the thumbnail views read the shared chosenList, photoList and
 * albumMode on every bind.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrario.lib.nxdesign.dialog.ButtonMessageWrapper
import com.evrario.lib.nxdesign.dialog.ButtonStatus
import com.evrario.lib.nxdesign.dialog.DialogHelper
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import com.evrario.lib.nxdesignx.imguploader.OptionResource
import com.evrario.lib.nxdesignx.imguploader.PictureSource
import com.evrario.lib.nxdesignx.imguploader.PickerFragment
import com.evrario.lib.nxdesignx.imguploader.R
import com.evrario.lib.nxdesignx.imguploader.StackFragment
import com.evrario.lib.nxdesignx.imguploader.StatusBarUtils
import com.evrario.lib.nxdesignx.imguploader.camera.CameraFragment
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_album.*
import java.io.File

class AlbumFragment : StackFragment() {

    companion object {
        /**
         * Every option is written to the arguments under the keys that onViewCreated reads. The
         * result callback is assigned to a field instead, so only the instance built here carries
         * it.
         */
        fun newInstance(
            delegateRst: ((List<String>) -> Unit),
            maxPicNumber: Int,
            minPicNumber: Int,
            themeColor: Int,
            resource: OptionResource?,
            statusBarHeight: Int = 0,
            showCameraEntrance: Boolean = false,
            savingPath: String? = null
        ): AlbumFragment {
            return AlbumFragment().apply {
                arguments = Bundle().apply {
                    putInt("max_pic_number", maxPicNumber)
                    putInt("min_pic_number", minPicNumber)
                    putInt("theme_color", themeColor)
                    putInt("status_bar_height", statusBarHeight)
                    putBoolean("show_camera_entrance", showCameraEntrance)
                    putString("saving_path", savingPath)
                    putSerializable("option_resource", resource)
                }
                resultCallback = delegateRst
            }
        }
    }

    /**
     * These defaults hold until onViewCreated overwrites them from the arguments.
     */
    private var maxPicNumber = 1
    private var minPicNumber = 1
    private var themeColor = 0
    private var statusBarHeight = 0
    private var showCameraEntrance = false
    private var savingPath = ImageUtils.getExternalStoragePath()

    /**
     * The current selection, in the order it was chosen. It is cleared whenever a different album
     * is shown.
     */
    private val chosenList = ArrayList<AlbumImageThumbnailModel>()
    /**
     * The images of the album on screen. It is null until loading finishes, and getItemCount
     * treats null as zero items.
     */
    private var photoList: ArrayList<AlbumImageThumbnailModel>? = null
    /**
     * Maps each album to its images. Its first entry is the "all images" album, whose folder is
     * empty.
     */
    private var pictureMap: HashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>? = null
    /**
     * Becomes AllDisable once the selection reaches maxPicNumber, so thumbnails can block further
     * picks.
     */
    private var albumMode = AlbumMode.AllEnable
    private var albumSelectorPopup: AlbumListPopup? = null
    private var resultCallback: (( (List<String>) -> Unit )?) = null
    /**
     * The option resource is read from the arguments once, on first access through the
     * optionResource delegate.
     */
    private val optionResourceLazy = lazy {
        arguments?.getSerializable("option_resource") as? OptionResource
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_album, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fallbacks (max 5, min 1, green) apply only when a key is missing from the arguments.
        maxPicNumber = arguments?.getInt("max_pic_number", 5) ?: 5
        minPicNumber = arguments?.getInt("min_pic_number", 1) ?: 1
        themeColor = arguments?.getInt("theme_color", Color.GREEN) ?: Color.GREEN
        statusBarHeight = arguments?.getInt("status_bar_height") ?: 0
        showCameraEntrance = arguments?.getBoolean("show_camera_entrance") ?: false
        savingPath = arguments?.getString("saving_path") ?: ImageUtils.getExternalStoragePath()
        optionResource?.albumConfirmResource?.let {
            commitBtnTv.setBackgroundResource(it)
        }
        closeIv.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // The top padding uses the measured status bar height, not the statusBarHeight argument.
        // The bottom padding is 10 dp.
        val topPadding: Int = StatusBarUtils.getStatusBarHeight(requireContext())
        titleBarCl.setPadding(
            0, topPadding, 0,
            ImageUtils.dpToPx(requireContext(), 10F)
        )
        albumPhotosRv.layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        albumPhotosRv.adapter = object : RecyclerView.Adapter<AlbumItemViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumItemViewHolder {
                // View type 0 is an image thumbnail; view type 1 is the camera placeholder tile.
                if (viewType == 0) {
                    val thumbnailView = AlbumThumbnailView(parent.context)
                    // Each thumbnail reports selection changes and taps back to this fragment, and
                    // is told the max so it can enforce the limit.
                    thumbnailView.selectChangeListener = this@AlbumFragment::selectChangeListener
                    thumbnailView.clickListener = this@AlbumFragment::imageItemClickListener
                    thumbnailView.max = maxPicNumber
                    val padding = ImageUtils.dpToPx(thumbnailView.context, 2F)
                    thumbnailView.setPadding(padding, padding, padding, padding)
                    // Uses -1 when no option resource supplies a select icon.
                    thumbnailView.selectIcon = optionResource?.albumThumbnailPicResource ?: -1
                    return ThumbnailViewHolder(thumbnailView)
                } else {
                    val placeholderView = AlbumPlaceholderView(parent.context)
                    placeholderView.toCameraClickListener = this@AlbumFragment::gotoCameraWithWarning
                    return AlbumPlaceholderViewHolder(placeholderView)
                }
            }

            // With the camera entrance on, position 0 is the placeholder (type 1) and every other
            // position is type 0. Otherwise the default type, 0, is used everywhere.
            override fun getItemViewType(position: Int): Int {
                return if (showCameraEntrance) {
                    if (position == 0) 1 else 0
                } else super.getItemViewType(position)
            }

            override fun onBindViewHolder(holder: AlbumItemViewHolder, position: Int) {
                // With the camera entrance on, positions shift by one, so adapter position 3 shows
                // photoList[2]. The placeholder holder needs no binding.
                if (showCameraEntrance) when (holder) {
                    is ThumbnailViewHolder -> {
                        val pos = position - 1
                        holder.bindPhoto(albumMode, photoList!!, pos)
                    }
                } else {
                    (holder as ThumbnailViewHolder).bindPhoto(albumMode, photoList!!, position)
                }
            }

            // One extra item is counted for the placeholder; for example, 10 photos give 11 items.
            override fun getItemCount(): Int {
                return if (showCameraEntrance) {
                    (photoList?.size ?: 0) + 1
                } else {
                    photoList?.size ?: 0
                }
            }
        }

        // This runs on the UI thread, and it returns early if the view has been destroyed in the
        // meantime. The key is built from the same string resource and empty folder that the
        // loader used, so the lookup finds the full list.
        loadAlbums { pictureMap ->
            if (this.view == null) return@loadAlbums
            this.pictureMap = pictureMap
            albumSelector.setAlbumType(AlbumType(getString(R.string.all_images), ""))
            setPhotoListAndReset(pictureMap[AlbumType(getString(R.string.all_images), "")])
        }

        // The popup is created on first open and reused after that. Each open shows the current
        // pictureMap.
        albumSelector.onOpenClick = { selector ->
            if (albumSelectorPopup == null) {
                albumSelectorPopup = AlbumListPopup(requireContext())
                // Picking an album collapses the selector. Only a non-null album and list switch
                // the grid, which also clears the selection.
                albumSelectorPopup?.onAlbumSelected = { albumType, imageList ->
                    selector.collapse()
                    if (albumType != null && imageList != null) {
                        selector.setAlbumType(albumType)
                        setPhotoListAndReset(imageList)
                    }
                }
            }
            albumSelectorPopup?.showAlbums(pictureMap)
            albumSelectorPopup?.showAsDropDown(titleBarCl)
        }

        commitBtnTv.setOnClickListener {
            compressAndCallback()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
    }

    /**
     * Opens the preview pager at the tapped position. It passes a copy of chosenList, so edits
     * made in the preview only land here through the listeners.
     */
    private fun imageItemClickListener(model: AlbumImageThumbnailModel, position: Int) {
        push(
            HorizontalAlbumPictureFragment.newInstance(
                curPosition = position,
                curPhotosList = this.photoList ?: arrayListOf(),
                maxCount = this.maxPicNumber,
                minCount = this.minPicNumber,
                themeColor = this.themeColor,
                statusBarHeight = statusBarHeight,
                chosenList = ArrayList(this.chosenList),
                popListener = { list ->
                    this.chosenList.clear()
                    this.chosenList.addAll(list)
                    this.photoList?.forEach { photo ->
                        photo.isChosen = this.chosenList.any { it.image_id == photo.image_id}
                    }
                    refreshAlbumMode(true)
                    updateCommitButton()
                },
                commitListener = { list ->
                    this.chosenList.clear()
                    this.chosenList.addAll(list)
                    compressAndCallback()
                }
            )
        )
    }

    /**
     * Adding does not check for an existing entry. Removing drops the first equal element and does
     * nothing if none is found.
     */
    private fun updateChosenList(model: AlbumImageThumbnailModel, chosen: Boolean) {
        if (chosen) {
            this.chosenList.add(model)
        } else {
            this.chosenList.find { it == model }?.let {
                this.chosenList.remove(it)
            }
        }
    }

    /**
     * Switching albums drops the whole selection and clears isChosen on the new list, so the grid
     * and chosenList agree.
     */
    private fun setPhotoListAndReset(list: ArrayList<AlbumImageThumbnailModel>?) {
        photoList = list
        chosenList.clear()
        albumMode = AlbumMode.AllEnable
        list?.forEach {
            it.isChosen = false
        }
        albumPhotosRv.adapter?.notifyDataSetChanged()
    }

    /**
     * Loading runs on a new plain thread. The LinkedHashMap keeps insertion order, which puts "all
     * images" first when the albums are listed.
     */
    private fun loadAlbums(callback: (HashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>) -> Unit) {
        Thread(ImageLoadTask(this, LinkedHashMap(), callback)).start()
    }

    private class ImageLoadTask(private val fragment: AlbumFragment,
                                private val map: LinkedHashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>,
                                private val callback: (HashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>) -> Unit): Runnable {
        override fun run() {
            // Every external image is queried, newest first by DATE_TAKEN.
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projImage = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN
            )
            // The query is null when the fragment has no activity, and the list then stays empty.
            val query = fragment.activity?.contentResolver?.query(
                uri, projImage,
                null,
                null,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC"
            )
            val imageList = ArrayList<AlbumImageThumbnailModel>()
            // The "all images" entry is inserted before any folder entry so it iterates first. Its
            // name is empty if the activity is gone.
            map[AlbumType(fragment.activity?.getString(R.string.all_images) ?: "", "")] = imageList
            query?.let {
                while (it.moveToNext()) {

                    val _id = it.getInt(it.getColumnIndex(MediaStore.Images.Media._ID))

                    // Rows with no file path, or whose file has no parent folder, are skipped
                    // entirely and do not appear in "all images" either.
                    val path = it.getString(it.getColumnIndex(MediaStore.Images.Media.DATA)) ?: continue

                    val size = it.getInt(it.getColumnIndex(MediaStore.Images.Media.SIZE)) / 1024 //kb

                    val name = it.getString(it.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))

                    // Builds the item's content URI by appending the id; for example, id 42 gives
                    // the media URI ending in /42.
                    val thumbUri = Uri.withAppendedPath(uri, "$_id")

                    val fileParent = File(path).parentFile ?: continue
                    val albumFolder = fileParent.absolutePath

                    // The folder album below gets its own model instances, so isChosen flags set
                    // in one list do not show up in the other.
                    val model = AlbumImageThumbnailModel(_id, _id, path = path, thumbUri)
                    imageList.add(model)

                    // each folder becomes its own album, named after the folder
                    val albumType = AlbumType(
                        albumFolder.split("/").last(),
                        albumFolder
                    )
                    // Grouping depends on AlbumType's equality. The display name is the folder's
                    // last path segment; for example, /storage/emulated/0/DCIM/Camera gives
                    // "Camera".
                    if (map.containsKey(albumType)) {
                        map[albumType]?.add(
                            AlbumImageThumbnailModel(_id, _id, path = path, thumbUri))
                    } else {
                        val list = ArrayList<AlbumImageThumbnailModel>()
                        list.add(AlbumImageThumbnailModel(_id, _id, path = path, thumbUri))
                        map[albumType] = list
                    }
                }
                it.close()
            }

            // Results reach the callback only through the activity's UI thread. If the activity is
            // gone by now, the callback never runs.
            fragment.activity?.runOnUiThread(ReturnToUiRunnable(this))
        }

        private class ReturnToUiRunnable(private val imageLoadTask: ImageLoadTask): Runnable {
            override fun run() {
                imageLoadTask.callback(imageLoadTask.map)
            }
        }
    }

    inner class ThumbnailViewHolder(itemView: AlbumThumbnailView) : AlbumItemViewHolder(itemView) {

        /**
         * The caller has already shifted the position for the placeholder. The view also gets
         * chosenList and the mode, so it can draw its selection state.
         */
        fun bindPhoto(albumMode: AlbumMode, photoList: ArrayList<AlbumImageThumbnailModel>, position: Int) {
            DebugLog.log("albumImageModelupdate", "position: " + position + " path: " + photoList[position].path)
            (itemView as AlbumThumbnailView).bind(this@AlbumFragment, position, photoList[position], chosenList, albumMode)
        }
    }

    /**
     * With images already chosen, the user must confirm in a dialog before the camera opens.
     * Cancel only dismisses the dialog; the other button dismisses it and then opens the camera.
     */
    private fun gotoCameraWithWarning() {
        if (chosenList.isNotEmpty()) {
            val builder = DialogHelper.createPicker(activity!!)
            builder.setMessage(getString(R.string.after_entering_photo_mode))
            builder.enableCenterContent()
            builder.addButton(ButtonMessageWrapper(getString(R.string.cancel), ButtonStatus.Black, DismissDialogAction))
            builder.addButton(
                ButtonMessageWrapper(getString(R.string.keep_taking_pictures), ButtonStatus.Default) {
                    it.dismissAllowingStateLoss()
                    openCamera()
                }
            )
            builder.build().showDialog()
        } else {
            openCamera()
        }
    }

    /**
     * Camera results go to the parent PickerFragment, tagged as Camera, and not to resultCallback.
     * If the parent is not a PickerFragment, they are dropped.
     */
    private fun openCamera() {
        push(
            CameraFragment.create(
                { pictures: List<String> ->
                    (parentFragment as? PickerFragment)?.onPicturesSelected(PictureSource.Camera, pictures)
                },
                maxPicNumber,
                minPicNumber,
                optionResource,
                themeColor,
                null,
                statusBarHeight = statusBarHeight,
                showAlbumSwitch = true,
                savingPath = savingPath
            )
        )
    }

    /**
     * Each chosen image is saved by saveRotatedImage into savingPath with the size arguments 1200
     * and 900 and a timestamped name. This happens on the calling thread, which is the UI thread
     * for both callers. A failed save contributes "", so the list keeps one entry per chosen
     * image, in selection order.
     */
    private fun compressAndCallback() {
        resultCallback?.invoke(
            chosenList.map { imageModel ->
                val compressPath =
                    ImagePicker.saveRotatedImage(
                        imageModel.path,
                        savingPath,
                        "compress_" + System.currentTimeMillis() + ".jpg",
                        1200,
                        900
                    )?.absolutePath ?: ""
                compressPath
            }
        )
    }

    /**
     * The order matters: the list is updated first, because both the mode and the button read its
     * size.
     */
    private fun selectChangeListener(chosen: Boolean, model: AlbumImageThumbnailModel) {
        updateChosenList(model, chosen)
        refreshAlbumMode(false)
        updateCommitButton()
    }

    private fun refreshAlbumMode(forceRedraw: Boolean) {

        // For example, with a max of 5, choosing a fifth image switches to AllDisable, and
        // removing one switches back.
        val newMode = when {
            chosenList.size == maxPicNumber -> AlbumMode.AllDisable
            else -> AlbumMode.AllEnable
        }

        // When forceRedraw is true the grid redraws even if the mode is unchanged. This is needed after the
        // preview rewrites chosen flags directly.
        if (forceRedraw || newMode != this.albumMode) {
            this.albumMode = newMode
            albumPhotosRv.adapter?.notifyDataSetChanged()
        }
    }

    private fun updateCommitButton() {
        // The button is enabled for minPicNumber (at least 1) to maxPicNumber choices and shows the
        // count, e.g. "（2/5）".
        if (chosenList.size <= maxPicNumber && chosenList.size >= minPicNumber && chosenList.isNotEmpty()) {
            commitBtnTv.isEnabled = true
            commitBtnTv.alpha = 1F
            commitBtnTv.text = getString(R.string.confirm) + "（${chosenList.size}/${maxPicNumber}）"
        } else {
            commitBtnTv.isEnabled = false
            commitBtnTv.text = getString(R.string.confirm)
            commitBtnTv.alpha = 0.5F
        }
    }

    /**
     * The value is resolved through the lazy above, so the arguments are read only once.
     */
    private val optionResource: OptionResource? by optionResourceLazy

    /**
     * A single shared instance serves as the cancel action for the camera warning dialog.
     */
    private object DismissDialogAction : (DialogFragment) -> Unit {
        override fun invoke(dialog: DialogFragment) {
            dialog.dismissAllowingStateLoss()
        }
    }
}
