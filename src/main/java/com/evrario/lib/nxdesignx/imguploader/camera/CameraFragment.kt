/*
 * Runs a full-screen photo capture screen on the legacy android.hardware.Camera API. A SurfaceView
 * callback opens the camera when its surface is created and releases it when the surface is
 * destroyed. startCamera picks a camera by facing, sets the display orientation and then the
 * preview size, and shapes the view to match. Each shutter press goes through takePicture, which
 * sets picture size and rotation and hands the JPEG to PictureTakenCallback; that callback shows a
 * placeholder thumbnail at once, writes and compresses the file on a background thread, and then,
 * on the UI thread, appends it to pictureFiles and tags the thumbnail with it. pictureFiles and
 * the thumbnail strip llPicWrapper are kept in the same order through the TAG_FILE tag,
 * updateButtonState maps the file count against minPicNumber and maxPicNumber to button states,
 * and long-pressing a thumbnail drags a floating copy that deletes the photo when dropped where
 * the garbage view reports open mode.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.hardware.Camera
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import com.evrario.lib.nxdesignx.imguploader.OptionResource
import com.evrario.lib.nxdesignx.imguploader.PickerFragment
import com.evrario.lib.nxdesignx.imguploader.PictureSource
import com.evrario.lib.nxdesignx.imguploader.StackFragment
import com.evrario.lib.nxdesignx.imguploader.album.AlbumFragment
import com.evrario.lib.nxdesignx.imguploader.album.AlbumImageThumbnailModel
import com.evrario.lib.nxdesignx.imguploader.album.AlbumType
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.lib.nxdesignx.imguploader.StatusBarUtils
import com.evrario.lib.nxdesignx.imguploader.view.SmallPicView
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import kotlinx.android.synthetic.main.fragment_camera.*
import app.toast.ToastFacade
import com.evrario.lib.nxdesignx.imguploader.R
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedList
import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.HandlerThread
import android.provider.MediaStore
import android.view.SurfaceView
import androidx.fragment.app.Fragment
import com.evrario.lib.nxdesignx.imguploader.ImagePicker
import com.evrario.lib.nxdesignx.imguploader.view.GarbageCollectionView
import com.evrario.lib.nxdesignx.imguploader.view.RoundedSelectableImageView
import java.io.FileOutputStream
import java.util.Date

class CameraFragment : StackFragment() {

    /**
     * No-op callbacks taking a GarbageCollectionView; this one and EmptyGarbageViewAction below
     * both return without acting.
     */
    private object EmptyGarbageViewHandler : Function1<GarbageCollectionView, Unit> {
        override fun invoke(view: GarbageCollectionView) {
        }
    }

    private object EmptyGarbageViewAction : Function1<GarbageCollectionView, Unit> {
        override fun invoke(view: GarbageCollectionView) {
        }
    }

    /**
     * Marks the dragged copy for deletion only while the garbage view reports MODE_OPEN; any other
     * mode clears the mark, so moving away from the bin undoes it. The finger-up handler reads
     * tobeRemove to decide whether to delete.
     */
    private class GarbageModeToggle(private val view: RoundedSelectableImageView)
        : Function1<GarbageCollectionView.GarbageCollectionMode, Unit> {
        override fun invoke(mode: GarbageCollectionView.GarbageCollectionMode) {
            this.view.tobeRemove = mode == GarbageCollectionView.GarbageCollectionMode.MODE_OPEN
        }
    }

    /**
     * Replacement listener for the next button once the paths have been delivered: it only records
     * the click, so further taps do not deliver the files again.
     */
    private object TrackingClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            UatuViewTrackingManager.trackViewOnClick(view)
        }
    }

    /**
     * Ends the focus cycle started by a tap on the preview as soon as it reports, whether or not
     * focusing succeeded.
     */
    private object CancelAutoFocusCallback : Camera.AutoFocusCallback {
        override fun onAutoFocus(success: Boolean, camera: Camera?) {
            camera?.cancelAutoFocus()
        }
    }

    /**
     * Orders sizes widest first, e.g. 1920 before 1280, for configurePicture; heights are not
     * compared.
     */
    private object DescendingWidthComparator : Comparator<Camera.Size> {
        override fun compare(o1: Camera.Size, o2: Camera.Size): Int {
            return o2.width - o1.width
        }
    }

    /**
     * Same widest-first order, used by configurePreview; sizes of equal width keep their relative
     * order because sortWith is stable.
     */
    private object DescendingSizeComparator : Comparator<Camera.Size> {
        override fun compare(o1: Camera.Size, o2: Camera.Size): Int {
            return o2.width - o1.width
        }
    }

    /**
     * Runs on a plain Thread started by loadAlbumThumbnails, fills albumMap from the MediaStore
     * image table, then posts onLoaded to the UI thread. The first key is an all-images album with
     * an empty path whose list receives every image; each image is also added to an album keyed by
     * its parent directory.
     */
    private inner class ImageAlbumLoader(private val albumMap: LinkedHashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>,
                                         private val onLoaded: (LinkedHashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>) -> Unit) :
            Runnable {

        /***
         * 扫描图片，存入map。每一个目录一个类别。
         */
        override fun run() {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN)
            // Sorted newest first by DATE_TAKEN, so index 0 of every list is the most recent
            // image, which callers use for the album button thumbnail. Without an activity the
            // cursor is null and only the empty all-images entry is delivered.
            val cursor = activity?.contentResolver?.query(uri,
                projection,
                null,
                null,
                "${MediaStore.Images.Media.DATE_TAKEN} DESC")
            val imgList = arrayListOf<AlbumImageThumbnailModel>()
            // Inserted before any directory album so it is the first entry of the LinkedHashMap;
            // callers look it up by the same name and an empty path. Without an activity its name
            // falls back to empty.
            val albumType = AlbumType(activity?.getString(R.string.all_images) ?: "", "")
            albumMap[albumType] = imgList
            cursor?.let {
                while (it.moveToNext()) {
                    val idIndex = it.getColumnIndex(MediaStore.Images.Media._ID)
                    val id = it.getInt(idIndex)

                    val dataIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)
                    // Rows without a file path are skipped entirely, since both the directory
                    // album and the model need the path.
                    val path = it.getString(dataIndex) ?: continue

                    val sizeIndex = it.getColumnIndex(MediaStore.Images.Media.SIZE)
                    val size = it.getInt(sizeIndex) / 1024  // 转为 kb

                    val displayNameIndex = it.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                    val displayName = it.getString(displayNameIndex)

                    val imgUri = Uri.withAppendedPath(uri, "$id")
                    val file = File(path)
                    // The album is the parent directory, e.g. /sdcard/DCIM/Camera, named by its
                    // last segment, Camera. A file with no parent appears only in the all-images
                    // list.
                    val albumPath = file.parentFile?.absolutePath
                    val img = AlbumImageThumbnailModel(id, id, path, imgUri)
                    imgList.add(img)

                    albumPath?.let {
                        val albumType = AlbumType(albumPath.split("/").last(), albumPath)
                        if (albumMap.containsKey(albumType)) {
                            albumMap[albumType]?.add(AlbumImageThumbnailModel(id,
                                id,
                                path,
                                imgUri))
                        } else {
                            albumMap[albumType] = arrayListOf(AlbumImageThumbnailModel(
                                id, id, path, imgUri
                            ))
                        }
                    }
                }
                it.close()
            }
            // onLoaded touches views, so it is posted to the UI thread; if the activity is gone
            // nothing is posted and the callback never runs.
            activity?.runOnUiThread {
                onLoaded(albumMap)
            }
        }

    }

    /**
     * Receives the JPEG from Camera.takePicture. The placeholder thumbnail is added before any
     * disk work so the strip reacts at once; because its file is attached later, llPicWrapper
     * holds one more child than pictureFiles until processing ends, which the next button checks.
     */
    private inner class PictureTakenCallback : Camera.PictureCallback {
        override fun onPictureTaken(bytes: ByteArray, takenCamera: Camera) {
            val view = createPicView()
            addPicView(view)
            // The raw capture uses the original_ prefix; the compressed copy made below uses
            // compress_ with a later timestamp, so the two names differ.
            val path = savingPath + "/original_" + System.currentTimeMillis() + ".jpg"
            // A fresh HandlerThread per capture keeps the disk and MediaStore work off the UI
            // thread. quitSafely right after posting still lets the already-posted job finish
            // before the looper stops.
            HandlerThread("background").let { thread ->
                thread.start()
                Handler(thread.looper).post {
                    val originalFile = File(path)
                    // written records whether the raw bytes reached disk; on IOException
                    // compression is skipped and file stays null.
                    val written = try {
                        FileOutputStream(originalFile).use { fos -> fos.write(bytes) }
                        true
                    } catch (e: IOException) {
                        e.printStackTrace()
                        false
                    }
                    // Registers the raw file in MediaStore and rescans its directory so it shows
                    // up in galleries; any failure here is only printed and does not stop
                    // compression.
                    try {
                        val cv = ContentValues()
                        cv.put(MediaStore.Images.Media.DATE_TAKEN, Date().time)
                        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                        cv.put(MediaStore.Images.Media.DATA, path)
                        requireContext().contentResolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            cv
                        )
                        MediaScannerConnection.scanFile(
                            context,
                            arrayOf(originalFile.parentFile.absolutePath),
                            null,
                            null
                        )
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                    // saveRotatedImage is given the raw file's absolute path and writes a new
                    // compress_ file into savingPath, with 1200 and 900 passed through as given. A
                    // null result or a failed write takes the else branch.
                    val file = if (!written) null else ImagePicker.saveRotatedImage(
                        originalFile.absolutePath,
                        savingPath!!,
                        "compress_" + System.currentTimeMillis() + ".jpg",
                        1200,
                        900
                    )
                    // On a null result the placeholder is removed, the preview restarts and
                    // canTakePicture is set back to true.
                    if (file != null) {
                        // Every view and pictureFiles change for this capture happens back on the
                        // UI thread.
                        activity?.runOnUiThread {
                            // With a one-picture limit the capture goes straight to the preview
                            // card with STATE_LIMIT and the camera preview stays stopped after the
                            // capture; removeIv's handler restarts it.
                            if (maxPicNumber == 1) {
                                pictureFiles.addLast(file)
                                view.setTag(R.id.TAG_FILE, file)
                                selectByFile(file)
                                showPreviewFile(file, AutoCameraId, true)
                                updateButtonState(STATE_LIMIT)
                            } else {
                                // In multi-picture mode the preview is restarted first, since the
                                // camera stops previewing after a capture, and then the real image
                                // replaces the blank placeholder.
                                val camera = cameraHolder.camera
                                startPreview(camera, requireView().findViewById<SurfaceView>(R.id.surfaceView).holder)
                                Glide.with(this@CameraFragment).load(file).into(view)
                                pictureFiles.addLast(file)
                                view.setTag(R.id.TAG_FILE, file)
                                // STATE_INIT recomputes from the new count; reaching maxPicNumber
                                // here disables the shutter and shows the limit text.
                                updateButtonState(STATE_INIT)
                                // Tapping a thumbnail while the live preview runs only swaps the
                                // previewed file. Otherwise it also reports STATE_TAKEN.
                                view.setOnClickListener {
                                    selectByFile(file)
                                    if (previewing) {
                                        showPreviewFile(file)
                                    } else {
                                        showPreviewFile(file, AutoCameraId)
                                        updateButtonState(STATE_TAKEN)
                                    }
                                    UatuViewTrackingManager.trackViewOnClick(it)
                                }
                            }
                            // Re-armed only after the file is recorded, so a second capture cannot
                            // start while this one is still being processed.
                            canTakePicture = true
                        }
                    } else {
                        // Removing the placeholder restores the one-to-one match between strip
                        // children and pictureFiles that the next button checks.
                        activity?.runOnUiThread {
                            llPicWrapper.removeView(view)
                            startPreview(cameraHolder.camera, surfaceView.holder)
                            canTakePicture = true
                        }
                    }
                }
                thread.quitSafely()
            }
        }
    }


    /**
     * Set in onAttach; the cast throws if the host is not an AppCompatActivity.
     */
    private var hostActivity: AppCompatActivity? = null
    /**
     * Inflated root, cast to CameraRootView; it hosts the dragged copies and reports long presses
     * and finger moves.
     */
    private lateinit var mRootView: CameraRootView
    /**
     * True while the preview card shows a captured file; set by showPreviewFile and cleared by
     * clearPreviewCard. Thumbnail taps and deletePicture branch on it.
     */
    private var previewing: Boolean = false
    /**
     * Receives the absolute paths of all captured files when next is tapped; assigned by create
     * rather than stored in the arguments.
     */
    lateinit var mDelegateRst: (myData: List<String>) -> Unit
    private var helpCallback: (() -> Unit)? = null

    /**
     * Read from the arguments in onViewCreated, defaulting to 5; a value of 1 switches to
     * single-picture mode, where a capture goes straight to the preview card.
     */
    var maxPicNumber = 0
        private set
    /**
     * Extra top margin for the top controls; 0 leaves the layout as inflated.
     */
    var statusBarHeight = 0
        private set
    private var showAlbumEntrance = false
    private var showAlbumSwitch = false
    private var tipText: String? = null

    /**
     * The STATE_ values select a branch in updateButtonState, which treats any value other than
     * STATE_INIT and STATE_LIMIT as STATE_TAKEN.
     */
    companion object CameraFragmentFactory {
        private const val STATE_TAKEN = 1
        private const val STATE_INIT = 2
        private const val STATE_LIMIT = 3

        /**
         * Packs the numeric, flag and text options into the arguments, which onViewCreated reads
         * back; the result and help callbacks are set directly on the instance.
         */
        fun create(
            delegateRst: (myData: List<String>) -> Unit,
            maxPicNumber: Int,
            minPicNumber: Int,
            optionResource: OptionResource?,
            @ColorInt themeColor: Int,
            helpCallback: (() -> Unit)? = null,
            statusBarHeight: Int = 0,
            showAlbumEntrance: Boolean = false,
            showAlbumSwitch : Boolean,
            savingPath: String? = null,
            tipText: String? = null,
            dismissCallback: (() -> Unit)? = null
        ): CameraFragment {
            val fragment = CameraFragment()
            val bundle = Bundle()
            bundle.putInt("max_pic_number", maxPicNumber)
            bundle.putInt("min_pic_number", minPicNumber)
            bundle.putInt("theme_color", themeColor)
            bundle.putInt("status_bar_height", statusBarHeight)
            bundle.putBoolean("show_album_switch",showAlbumSwitch)
            bundle.putBoolean("show_album_entrance",showAlbumEntrance)
            bundle.putString("saving_path", savingPath)
            bundle.putSerializable("option_resource", optionResource)
            bundle.putString("show_tip_txt", tipText)
            fragment.arguments = bundle
            fragment.mDelegateRst = delegateRst
            fragment.helpCallback = helpCallback
            return fragment
        }
    }

    /**
     * Read lazily from the arguments; when present it supplies the backgrounds of the remove and
     * next buttons.
     */
    private val optionResource: OptionResource? by lazy {
        arguments?.getSerializable("option_resource") as? OptionResource
    }
    /**
     * Finished, compressed captures in capture order, the same order as their thumbnails in
     * llPicWrapper; a file is appended only after its thumbnail already exists.
     */
    private val pictureFiles = LinkedList<File>()

    /**
     * Holds the open Camera with its index, facing and info; releaseCameraHolder nulls every
     * field, so calls through camera?. do nothing until startCamera runs again.
     */
    private var cameraHolder = CameraHolder()
    var minPicNumber = 1
        private set
    var themeColor = Color.GREEN
        private set
    /**
     * Directory for raw and compressed captures; onViewCreated overwrites it from the arguments
     * and falls back to the same external storage path.
     */
    var savingPath: String? = ImageUtils.getExternalStoragePath()
        private set

    /* SurfaceHolder Callback */
    private val surfaceCallback = object : SurfaceHolder.Callback {
        // The camera opens only once a surface exists, because startCamera ends by attaching the
        // preview to surfaceView's holder. backCameraId is null after a release, so startCamera
        // then falls back to the back-facing camera.
        override fun surfaceCreated(holder: SurfaceHolder) {
            Log.e("CameraFragment", "sufraceCreated")
            startCamera(cameraHolder.backCameraId)       // 在创建时激活相机
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            Log.e("CameraFragment", "changed")
        }

        // Surface 销毁后释放Camera
        override fun surfaceDestroyed(holder: SurfaceHolder) {
            Log.e("CameraFragment", "surfaceDestroyed")
            releaseCamera()
        }
    }


    /**
     * 注册照相回调，在这儿处理存储图片、显示预览、按钮状态逻辑
     */
    var canTakePicture: Boolean = true
    /**
     * One shared callback instance serves every capture.
     */
    private val pictureCallback = PictureTakenCallback()


    /**
     * Records device tilt in degrees into orientation; it is enabled in onViewCreated and disabled
     * in onDestroyView, and configurePicture reads it to set the JPEG rotation.
     */
    lateinit var orientationEventListener: OrientationEventListener
    var orientation: Int = 0
    /**
     * Last value passed to setDisplayOrientation. configurePreview and configurePicture pick
     * portrait-shaped sizes when it is 180 and landscape-shaped sizes otherwise.
     */
    private var displayOrientation: Int = 0

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        DebugLog.log("lifecircle", "onActivityCreated")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = context as AppCompatActivity
        DebugLog.log("lifecircle", "onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only records the angle. OrientationEventListener reports ORIENTATION_UNKNOWN (-1) when
        // the device lies flat, and configurePicture rounds that to 0.
        orientationEventListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(degrees: Int) {
                orientation = degrees
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        DebugLog.log("lifecircle", "onCreateView")
        // The layout root must be a CameraRootView; the cast throws otherwise.
        mRootView = inflater.inflate(R.layout.fragment_camera, container, false) as CameraRootView
        return mRootView
    }

    override fun onDestroyView() {
        Log.e("CameraFragment", "onDestroyView")
        // Releases the camera before the views go, then restores the status bar that onViewCreated
        // hid.
        releaseCamera()
        orientationEventListener.disable()
        StatusBarUtils.showStatusBar(activity)
        super.onDestroyView()
    }

    /**
     * While hidden the camera is closed for other users. On show it reopens with backCameraId ?:
     * 0, which after a release is facing 0, the back camera, and earlier captures are discarded.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            releaseCamera()
        } else {
            startCamera(cameraHolder.backCameraId ?: 0)
            resetPictures()
        }
    }






    //每次我进入后相机显示需要进行一次设置
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Clearing first makes every visit start with an empty strip and the initial button state.
        resetPictures()
        orientationEventListener.enable()
        minPicNumber = arguments?.getInt("min_pic_number", 1) ?: 1
        maxPicNumber = arguments?.getInt("max_pic_number", 5) ?: 5
        themeColor = arguments?.getInt("theme_color", Color.GREEN) ?: Color.GREEN
        statusBarHeight = arguments?.getInt("status_bar_height", 0) ?: 0
        showAlbumEntrance = arguments?.getBoolean("show_album_entrance", false) ?: false
        showAlbumSwitch = arguments?.getBoolean("show_album_switch", false) ?: false
        // An empty tip text hides tipTv.
        tipText = arguments?.getString("show_tip_txt") ?: ""
        savingPath = arguments?.getString("saving_path") ?: ImageUtils.getExternalStoragePath()
        StatusBarUtils.hideStatusBar(activity)
        applyStatusBarMargin()
        tipTv.visibility = if (!tipText.isNullOrEmpty()) View.VISIBLE else View.GONE
        tipTv.text = tipText
        optionResource?.let {
            removeIv.setBackgroundResource(it.cancelResource)
            tvNext.setBackgroundResource(it.confirmResource)
        }

        ivBack.setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // The empty-strip placeholder is only shown in multi-picture mode.
        emptyHolder.visibility = if (maxPicNumber == 1) View.GONE else View.VISIBLE

        // The album button opens AlbumFragment with the same limits and forwards its choice to a
        // parent PickerFragment as PictureSource.Album. Its image becomes the newest photo once
        // the background load finishes.
        if (showAlbumEntrance) {
            albumEnterIv.setOnClickListener {
                val albumFragment = AlbumFragment.newInstance(
                    { myDatas: List<String> ->
                        (parentFragment as? PickerFragment)?.onPicturesSelected(PictureSource.Album, myDatas)
                    },
                    maxPicNumber,
                    minPicNumber,
                    themeColor,
                    optionResource,
                    statusBarHeight,
                    false,
                    savingPath
                )
                push(albumFragment)
                UatuViewTrackingManager.trackViewOnClick(it)
            }
            // The button is shown even when there are no images; a thumbnail is drawn only when
            // the all-images list has an entry, index 0 being the newest.
            loadAlbumThumbnails{list ->
                val model = list[AlbumType(getString(R.string.all_images), "")]
                if (!model.isNullOrEmpty()) {
                    Glide.with(albumEnterIv).asBitmap().load(model[0].uri)
                        .apply(
                            RequestOptions.bitmapTransform(
                                RoundedCorners(
                                    ImageUtils.dpToPx(requireContext(), 10f)
                                )
                            )
                        ).into(albumEnterIv)
                }
                albumEnterIv.visibility = View.VISIBLE
            }
        } else {
            albumEnterIv.visibility = View.GONE
        }
        ivCameraSwitch.visibility = if (showAlbumSwitch) View.VISIBLE else View.GONE


        // Without a help callback the question icon is hidden.
        if (helpCallback == null) {
            ivQuestion.visibility = View.GONE
        } else {
            ivQuestion.visibility = View.VISIBLE
            ivQuestion.setOnClickListener {
                helpCallback?.invoke()
                UatuViewTrackingManager.trackViewOnClick(it)
            }
        }

        // isSelected doubles as the flash state: selected means torch on.
        ivFlashLightOpen.setOnClickListener {
            if(ivFlashLightOpen.isSelected) {
                turnOffFlashLight()
            }else {
                turnOnFlashLight()
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }


        /**
         * 图片预览组件初始化
         */
        cameraPreviewCard.fileList = pictureFiles
        cameraPreviewCard.childFragmentManager = childFragmentManager
        // Swiping the preview card highlights the thumbnail of the file now shown.
        cameraPreviewCard.delegateOnSlideTo = { file ->
            selectByFile(file)
        }
        // 当预览卡片消失时清除图片空间的Selected状态
        cameraPreviewCard.delegateOnDismiss = {
            val headViewCount = llPicWrapper.childCount
            for (i in 0 until headViewCount) {
                val picView = llPicWrapper.getChildAt(i) as SmallPicView
                picView.updateSelected(false)
            }
        }
        cameraPreviewCard.delegateOnDeleteClick = { file ->
            // 在这里要判断下删除的图片之前所高亮的照片，若高亮图片不包含该图片，还需要恢复之前的高亮效果
            deletePicture(file)
        }
        cameraPreviewCard.onCancelClick = {
            pop()
        }

        /**
         * 移除图片，更新界面
         */
        removeIv.setOnClickListener {
            // Used in single-picture mode, where STATE_LIMIT shows removeIv: the capture is
            // dropped from the list, the strip and the card, though not from disk, and the preview
            // stopped by the capture is restarted.
            albumEnterIv.visibility = View.VISIBLE
            resetPictures()
            startPreview(cameraHolder.camera, surfaceView.holder)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        /**
         * 前后置镜头切换
         */
        ivCameraSwitch.setOnClickListener{
            // Flash is switched off while the current camera is still open, before releasing it.
            // The selected state marks the front camera: the new id is facing 1 (front) or 0
            // (back), matched by startCamera, and the flash button is hidden for the front camera.
            turnOffFlashLight()
            releaseCamera()
            val cameraId = if (ivCameraSwitch.isSelected) {
                ivCameraSwitch.isSelected = false
                ivFlashLightOpen.visibility = View.VISIBLE
                0
            } else {
                ivCameraSwitch.isSelected = true
                ivFlashLightOpen.visibility = View.GONE
                1
            }
            startCamera(cameraId)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        /**
         * 拍照按钮逻辑初始化
         */
        cameraBtn.setTakePicClickListener {
            takePicture()
        }
        cameraBtn.setBackToCameraClickListener {
            // Going back to the camera closes the card and recomputes the buttons from the current
            // count.
            clearPreviewCard()
            updateButtonState(STATE_INIT)
        }

        /**
         * 阅读完成按钮的逻辑初始化
         */
        tvNext.setOnClickListener {
            // A placeholder whose file is still being written makes the strip longer than
            // pictureFiles, so the result is held back until every capture has finished
            // processing.
            if (llPicWrapper.childCount != pictureFiles.size) {
                ToastFacade.showWarning(getString(R.string.image_processing))
            } else{
                // Swapped before delivering, so the paths reach mDelegateRst at most once for this
                // view.
                tvNext.setOnClickListener(TrackingClickListener)
                val fileList = ArrayList<String>()
                pictureFiles.forEach {
                    fileList.add(it.absolutePath)
                }
                mDelegateRst(fileList)
            }
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Tapping the preview starts one autofocus pass; with no open camera nothing happens.
        surfaceView.setOnClickListener {
            cameraHolder.camera?.autoFocus(CancelAutoFocusCallback)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        surfaceView.holder.addCallback(surfaceCallback)

        // 拖动组件
        var lastX = -1
        // lastX and lastY are shared by the long-press provider and the finger listener: the
        // provider sets them to the press point, and each move measures its offset from them.
        var lastY = -1
        // touch 事件，用于拖动操作
        mRootView.setLongClickListener(object : CameraRootView.LongClickViewProvider {
            override fun getViewAt(x: Int, y: Int): SmallPicView? {
                DebugLog.log("mRootView", "mRootview:onLongclick")
                // Only a press inside a thumbnail produces a dragged copy; anywhere else null is
                // returned.
                val targetPicView = findPicViewAt(x, y)
                if (targetPicView != null) {
                    // The bottom buttons stay hidden for the whole drag and come back on lift.
                    clBtn.visibility = View.GONE
                    tvNext.visibility = View.GONE
                    lastX = x
                    lastY = y
                    val draggedView = createDraggedView(targetPicView, mRootView)
                    //add vibrator
                    val vibrator = requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator //震动的服务
                    // One 40 ms pulse with no initial delay and no repeat (-1).
                    vibrator.vibrate(longArrayOf(0, 40), -1)
                    // hideGarbageCollection calls show on garbageCollectionView, bringing the bin
                    // up for the drag; on lift, showGarbageCollection calls hide.
                    hideGarbageCollection()
                    return draggedView
                }
                return null
            }
        })
        mRootView.setFingerListener(
            object : CameraRootView.FingerListener {
                override fun onFingerEvent(
                    x: Int,
                    y: Int,
                    picView: SmallPicView?,
                    lift: Boolean
                ) {
                    // On lift the floating copy is always removed from the root; the photo itself
                    // is deleted only if the last move left tobeRemove set.
                    if (lift) {
                        picView?.run {
                            if (tobeRemove) {
                                // dolly 为影子， 分离2个view
                                val originView = getTag(R.id.TAG_DOLLY) as SmallPicView
                                val file = originView.getTag(R.id.TAG_FILE) as File
                                deletePicture(file)
                            }
                        }
                        mRootView.removeView(picView)
                        clBtn.visibility = View.VISIBLE
                        tvNext.visibility = View.VISIBLE

                        showGarbageCollection()
                    } else {
                        // Moves are relative: with lastX 200 and x 215 the copy shifts 15 px
                        // right. Moves of zero are ignored, and the bin is updated before the
                        // margins.
                        val offsetX = x - lastX
                        val offsetY = y - lastY
                        lastX = x
                        lastY = y
                        if (picView != null && (offsetX != 0 || offsetY != 0)) {
                            // 更新拖动组件位置，和垃圾筒
                            notifyGarbageDrag(x, y, picView!!)
                            val layoutParams = picView.layoutParams as ConstraintLayout.LayoutParams
                            // leftMargin and marginStart both shift by the same offset, matching
                            // createDraggedView, which placed the copy with marginStart.
                            layoutParams.leftMargin += offsetX
                            layoutParams.marginStart += offsetX
                            layoutParams.topMargin += offsetY
                            picView.requestLayout()
                        }
                    }
                }
            })
    }

    /**
     * Start preview and attach surface view to a view holder.
     */
    private fun startPreview(camera: Camera?, surfaceHolder: SurfaceHolder) = try {
        // The holder is attached before the preview starts; with no open camera both calls are
        // skipped. Only IOException is handled here, so runtime errors reach the caller.
        camera?.setPreviewDisplay(surfaceHolder)
        camera?.startPreview()
    } catch (e: IOException) {
        e.printStackTrace()
    }

    /**
     * Computes the clockwise preview rotation from the sensor's mounting angle and the screen
     * rotation, rereading the info for the index stored in frontCameraId. In portrait (rotation 0)
     * a back sensor at 90 gives (90 - 0 + 360) % 360 = 90, and a front sensor at 270 gives (360 -
     * 270) % 360 = 90. With no index the camera gets 0 and displayOrientation keeps its previous
     * value.
     */
    private fun applyDisplayOrientation(camera: CameraHolder) {
        val cameraId = camera.frontCameraId
        if (cameraId != null) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            val rotation = activity?.windowManager?.defaultDisplay?.rotation ?: 0
            var degrees = 0
            when (rotation) {
                Surface.ROTATION_0 -> degrees = 0
                Surface.ROTATION_90 -> degrees = 90
                Surface.ROTATION_180 -> degrees = 180
                Surface.ROTATION_270 -> degrees = 270
            }
            val result = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                (360 - (info.orientation + degrees) % 360) % 360
            } else {
                (info.orientation - degrees + 360) % 360
            }
            displayOrientation = result
            camera.camera?.setDisplayOrientation(result)
        } else {
            camera.camera?.setDisplayOrientation(0)
        }
    }


    /**
     * Hides the empty placeholder and the album button once a thumbnail exists. The scroll to the
     * right end is posted so it runs after the new child has been laid out.
     */
    private fun addPicView(picView: SmallPicView) {
        emptyHolder.visibility = View.GONE
        llPicWrapper.addView(picView)
        albumEnterIv.visibility = View.GONE
        Handler().post {
            scroll.fullScroll(View.FOCUS_RIGHT)
        }
    }

    /**
     * Sets previewing before opening the card; the camera id source and label flag go to show2
     * unchanged.
     */
    private fun showPreviewFile(
        file: File,
        cameraIdSource: CameraIdSource? = null,
        showLabel: Boolean = false
    ) {
        previewing = true
        cameraPreviewCard.show2(file, cameraIdSource, showLabel)
    }

    /**
     * Example for STATE_INIT with minPicNumber 2 and maxPicNumber 4: with 0 or 1 files next is
     * disabled and the shutter enabled; with 2 or 3 both are enabled; with 4 next is enabled, the
     * shutter disabled and the limit text shown, and the early return keeps the shutter disabled.
     */
    private fun updateButtonState(state: Int) {
        when (state) {
            STATE_INIT -> {
                tvNext.visibility = View.VISIBLE
                limitToastTv.visibility = View.GONE
                removeIv.visibility = View.GONE
                // 将【拍摄完成】按钮置为可以点击的状态
                if (pictureFiles.isNotEmpty() && pictureFiles.size >= minPicNumber) {
                    //在这里我做了特殊化处理，目标是要正好就是minpic和maxpic之间的
                    //每次拍摄，满足此条件后我就可以跳回下一步了
                    if (minPicNumber <= pictureFiles.size && maxPicNumber > pictureFiles.size){
                        tvNext.isEnabled = true
                    }else {
                        if (pictureFiles.size >= maxPicNumber) {
                            tvNext.isEnabled = true
                            cameraBtn.setTakePicEnable(false)
                            cameraBtn.switchToTakePicState()
                            limitToastTv.visibility = View.VISIBLE
                            limitToastTv.text =
                                getString(R.string.max_number_remain) + maxPicNumber + getString(R.string.zhang)
                        }
                        return
                    }
                } else {
                    tvNext.isEnabled = false
                }
                cameraBtn.setTakePicEnable(true)
                cameraBtn.switchToTakePicState()
            }
            // Single-picture result: only next and the remove button are offered, and the shutter
            // is disabled.
            STATE_LIMIT -> {
                cameraBtn.setTakePicEnable(false)
                tvNext.visibility = View.VISIBLE
                tvNext.isEnabled = true
                removeIv.visibility = View.VISIBLE
                limitToastTv.visibility = View.GONE
            }
            else -> {
                // STATE_TAKEN
                cameraBtn.switchToKeepTakingState()
                tvNext.visibility = View.VISIBLE
                limitToastTv.visibility = View.GONE
            }
        }
    }

    /**
     * Highlights the thumbnails tagged with file and clears all the others; returns the index of
     * the last match, or -1, e.g. for a file not yet tagged on a placeholder.
     */
    private fun selectByFile(file: File): Int {
        val childCount = llPicWrapper.childCount
        var chosenIndex = -1
        for (i in 0 until childCount) {
            val picView = llPicWrapper.getChildAt(i) as SmallPicView
            val tagImageFile = picView.getTag(R.id.TAG_FILE) as? File
            if (tagImageFile == file) {
                picView.updateSelected(true)
                chosenIndex = i
            } else {
                picView.updateSelected(false)
            }
        }
        return chosenIndex
    }

    /**
     * Keeps only preview sizes of one 16:9 shape: with displayOrientation 180, width:height
     * 1080:1920, otherwise 1920:1080, so 1920x1080 and 1280x720 pass but 1440x1080 does not. The
     * widest size over 1000 px is chosen, else the widest of all, and stored in
     * selectedPreviewSize. If nothing matches, innerSizes[0] throws IndexOutOfBoundsException,
     * which is logged, and the previous size is kept.
     */
    private fun configurePreview(camera: CameraHolder) = camera.camera?.parameters?.let { params ->
        // configure preview size
        val sizes = params.supportedPreviewSizes
        val sizeList = ArrayList<Camera.Size>()
        if (displayOrientation == 180) {
            sizes.forEach {
                if (it.width * 1920 == it.height * 1080) {
                    sizeList.add(it)
                }
            }
        } else {
            sizes.forEach {
                if (it.width * 1080 == it.height * 1920) {
                    sizeList.add(it)
                }
            }
        }
        val innerSizes = ArrayList<Camera.Size>()
        innerSizes.addAll(sizeList)
        innerSizes.sortWith(DescendingSizeComparator)
        try {
            val selectedSize =
                innerSizes.firstOrNull { it.width > 1000 } ?: innerSizes[0]
            selectedPreviewSize = selectedSize
            params.setPreviewSize(selectedSize.width, selectedSize.height)
            Log.e("previewParams", "${selectedSize.width} ${selectedSize.height}")
        } catch (e: Exception) {
            DebugLog.log("setParamsError", "setPictureSize:" + e.message)
        }
        // The parameters are a copy, so the camera changes only when they are written back.
        camera.camera?.parameters = params
    }

    /**
     * Set by configurePreview; configurePicture prefers a picture size equal to it so the saved
     * photo has the previewed shape and resolution.
     */
    private var selectedPreviewSize: Camera.Size? = null

    /**
     * Runs before every capture. Sizes are filtered to the same shapes as in configurePreview and
     * sorted widest first; an exact match for selectedPreviewSize wins, then the widest over 1000
     * px, then the widest. An empty list makes innerSizes[0] throw, which is logged, and the
     * picture size is left as it was.
     */
    private fun configurePicture(camera: CameraHolder) = camera.camera?.parameters?.let { params ->
        // configure picture size
        val sizes = params.supportedPictureSizes
        val sizeList = ArrayList<Camera.Size>()
        if (displayOrientation == 180) {
            sizes.forEach {
                if (it.height * 1080 == it.width * 1920) {
                    sizeList.add(it)
                }
            }
        } else {
            sizes.forEach {
                if (it.height * 1920 == it.width * 1080) {
                    sizeList.add(it)
                }
            }
        }
        val innerSizes = ArrayList<Camera.Size>()
        innerSizes.addAll(sizeList)
        innerSizes.sortWith(DescendingWidthComparator)
        try {
            val pictureSize = selectedPreviewSize?.let { previewSize ->
                innerSizes.firstOrNull { it.width == previewSize.width && it.height == previewSize.height }
            }
            val selectedSize = pictureSize ?: innerSizes.firstOrNull { it.width > 1000 }
            ?: innerSizes[0]
            params.setPictureSize(selectedSize.width, selectedSize.height)
        } catch (e: Exception) {
            DebugLog.log("setParamsError", "setPictureSize:" + e.message)
        }
        params.pictureFormat = ImageFormat.JPEG
        // Snaps the tilt to the nearest multiple of 90: 100 gives 145 / 90 * 90 = 90, 350 gives
        // 360, and -1 gives 0. A back sensor at 90 held at 90 gets (90 + 90) % 360 = 180, and a
        // front sensor at 270 gets (270 - 90 + 360) % 360 = 180. If cameraInfo is null, the !!
        // throws and takePicture's catch re-arms canTakePicture.
        val deltaDegree = (orientation + 45) / 90 * 90
        val newRotation = if (camera.cameraInfo?.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            camera.cameraInfo!!.orientation - deltaDegree + 360
        } else {
            camera.cameraInfo!!.orientation + deltaDegree
        }
        params.setRotation(newRotation % 360)
        camera.camera?.parameters = params
    }

    /**
     * Starts the loader on a new thread on each call. The callback runs on the UI thread and is
     * dropped if the fragment's view is gone by then, since it touches albumEnterIv.
     */
    private fun loadAlbumThumbnails(callback: (list: HashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>>) -> Unit) {
        val list: LinkedHashMap<AlbumType, ArrayList<AlbumImageThumbnailModel>> = LinkedHashMap()
        Thread(ImageAlbumLoader(list) { if (view != null) callback(it) }).start()
    }

    /**
     * Removes file from pictureFiles and its thumbnail from the strip, then returns the file now
     * at the old index, or the last file if it was last: with [a, b, c], removing b returns c and
     * removing c returns b. Returns null when no files remain. When the strip empties, the album
     * button comes back with the newest image.
     */
    private fun removePicture(file: File) : File? {
        val originalFileIndex = pictureFiles.indexOf(file)
        pictureFiles.remove(file)
        val headViewCount = llPicWrapper.childCount
        var targetViewIndex = -1
        for (i in 0 until headViewCount) {
            val picView = llPicWrapper.getChildAt(i) as SmallPicView
            if (picView.getTag(R.id.TAG_FILE) as File == file) {
                targetViewIndex = i
            }
        }
        if (targetViewIndex != -1) {
            llPicWrapper.removeViewAt(targetViewIndex)
            // 如果所有图片被删除
            if (llPicWrapper.childCount == 0) {
                loadAlbumThumbnails{list ->
                    val model = list[AlbumType(getString(R.string.all_images), "")]
                    if (!model.isNullOrEmpty()) {
                        Glide.with(albumEnterIv).asBitmap().load(model[0].uri)
                            .apply(
                                RequestOptions.bitmapTransform(
                                    RoundedCorners(
                                        ImageUtils.dpToPx(requireContext(), 10f)
                                    )
                                )
                            ).into(albumEnterIv)
                    }
                    albumEnterIv.visibility = View.VISIBLE
                }
            }
        }
        if (pictureFiles.isEmpty()) {
            emptyHolder.visibility = View.VISIBLE
        }
        return if (pictureFiles.isEmpty()) null else pictureFiles[originalFileIndex.coerceAtMost(pictureFiles.size - 1)]
    }

    /**
     * 临时存储的图片显示快照的位置
     */
    private fun createPicView(): SmallPicView {
        // A 50x50 dp thumbnail with 5 dp on each side, given themeColor and made long-clickable so
        // the root view can start a drag from it. It has no file tag until processing finishes.
        val newView = SmallPicView(requireContext(), themeColor)
        val width = LinearLayout.LayoutParams(ImageUtils.dpToPx(requireContext(), 50f), ImageUtils.dpToPx(requireContext(), 50f))
        width.marginStart = ImageUtils.dpToPx(requireContext(), 5f)
        width.marginEnd = ImageUtils.dpToPx(requireContext(), 5f)
        newView.layoutParams = width
        newView.scaleType = ImageView.ScaleType.CENTER_CROP
        newView.isLongClickable = true
        return newView
    }

    /**
     * Pushes the four top controls and the preview card below a status bar of the given height;
     * with 0 the inflated margins stay.
     */
    private fun applyStatusBarMargin() {
        if (statusBarHeight != 0){
            val ivBackLp = ivBack.layoutParams as ConstraintLayout.LayoutParams
            ivBackLp.topMargin = statusBarHeight
            val ivCameraSwitchLp = ivCameraSwitch.layoutParams as ConstraintLayout.LayoutParams
            ivCameraSwitchLp.topMargin = statusBarHeight
            val ivFlashLightLp = ivFlashLightOpen.layoutParams as ConstraintLayout.LayoutParams
            ivFlashLightLp.topMargin = statusBarHeight
            val ivQuestionLp = ivQuestion.layoutParams as ConstraintLayout.LayoutParams
            ivQuestionLp.topMargin = statusBarHeight
            cameraPreviewCard.setStatusBarHeight(statusBarHeight)
        }
    }

    /**
     * Called after the Camera is released. Dropping the references turns every camera?. call into
     * a no-op and makes surfaceCreated and onHiddenChanged fall back to the back camera.
     */
    private fun releaseCameraHolder() {
        cameraHolder.camera = null
        cameraHolder.backCameraId = null
        cameraHolder.frontCameraId = null
        cameraHolder.cameraInfo = null
    }

    /**
     * If another thumbnail is highlighted, the file is removed and the card keeps showing the
     * highlighted file, with a FixedCameraId built from the removed file's former index.
     * Otherwise, while the card is open, the neighbour returned by removePicture is highlighted
     * and previewed; if none is left the card is closed, and then the buttons are recomputed with
     * STATE_INIT.
     */
    private fun deletePicture(file: File) {
        val selectedFile = getSelectedPicture()
        if (selectedFile != file && selectedFile !=null){
            // The index is read before removePicture changes the list.
            val originalFileIndex = pictureFiles.indexOf(file)
            removePicture(file)
            showPreviewFile(selectedFile, FixedCameraId(originalFileIndex))
        } else {
            val originalFileIndex = pictureFiles.indexOf(file)
            val selected = removePicture(file)

            // 如果预览的片段是被删除的这组图片的，需要切换预览模式，显示下一张图片
            if (previewing) {//targetFile为null说明所有的图片就被删没了
                if(selected!=null){
                    selectByFile(selected)
                    showPreviewFile(selected, FixedCameraId(originalFileIndex))
                    updateButtonState(STATE_TAKEN)
                    return
                }
                clearPreviewCard()
            }
            updateButtonState(STATE_INIT)
        }
    }

    /**
     * Clears the button state even when no camera is open; the parameters are then left untouched.
     */
    private fun turnOffFlashLight(){
        ivFlashLightOpen.isSelected = false
        cameraHolder.camera?.parameters?.let { params ->
            params.flashMode = Camera.Parameters.FLASH_MODE_OFF  // 闪光灯模式，这边需要注意，android对闪光灯模式并没有统一，所以有些手机设置时会有异常
            cameraHolder.camera?.parameters = params
        }
    }

    private fun turnOnFlashLight(){
        ivFlashLightOpen.isSelected = true
        cameraHolder.camera?.parameters?.let { params ->
            params.flashMode = Camera.Parameters.FLASH_MODE_TORCH  // 闪光灯模式，这边需要注意，android对闪光灯模式并没有统一，所以有些手机设置时会有异常
            cameraHolder.camera?.parameters = params
        }
    }
    private fun clearPreviewCard(){
        previewing = false
        cameraPreviewCard.hide()
    }
    private fun showGarbageCollection() {
        val parentHeight = mRootView.height
        garbageCollectionView.hide(parentHeight) {}
    }
    private fun hideGarbageCollection() {
        val parentHeight = mRootView.height
        garbageCollectionView.show(parentHeight) {}
    }
    /**
     * Lets the garbage view decide from the finger position whether the bin is open, and marks the
     * dragged copy through GarbageModeToggle.
     */
    private fun notifyGarbageDrag(x: Int, y: Int, picView: SmallPicView) {
        garbageCollectionView?.updateMode(x, y, GarbageModeToggle(picView))
    }
    /**
     * Returns the file of the first highlighted thumbnail, or null if none is highlighted.
     */
    private fun getSelectedPicture(): File?{
        val headViewCount = llPicWrapper.childCount
        for (i in 0 until headViewCount) {
            val picView = llPicWrapper.getChildAt(i) as SmallPicView
            if (picView.selected){
                return picView.getTag(R.id.TAG_FILE) as File
            }
        }
        return null
    }
    /**
     * Hit-tests the strip in root coordinates: x subtracts the horizontal scroll, and y adds the
     * tops of the scroll view and the bottom bar. Edges are excluded, so a thumbnail at left 120
     * with scrollX 100 and width 50 spans 20 to 70 and matches x from 21 to 69.
     */
    private fun findPicViewAt(downX: Int, downY: Int): SmallPicView? {
        if (llPicWrapper.childCount > 0) {
            val count = llPicWrapper.childCount
            for (i in 0 until count) {
                val picView = llPicWrapper.getChildAt(i) as SmallPicView
                val xLeft = picView.left - scroll.scrollX
                val xRight = xLeft + picView.width
                val yTop = picView.top + scroll.top + clBottomBar.top
                val yBottom = yTop + picView.height
                DebugLog.log(
                    "area",
                    "downX:" + downX + ",xLeft:" + xLeft + ",xRight:" + xRight + ",downY:" + downY + ",yTop:" + yTop + ",yBottom:" + yBottom
                )
                if (downX in (xLeft + 1)..(xRight - 1) &&
                    downY in (yTop + 1)..(yBottom - 1)) {
                    DebugLog.log(
                        "areaView",
                        "downX:" + downX + ",xLeft:" + xLeft + ",xRight:" + xRight + ",downY:" + downY + ",yTop:" + yTop + ",yBottom:" + yBottom
                    )
                    return picView
                }
            }
        }
        return null
    }
    /**
     * Places a 50x50 dp copy at 0.8 alpha at the thumbnail's on-screen position in parent, pinned
     * to the parent's top and start. TAG_DOLLY stores the source thumbnail so the lift handler can
     * reach its file, and the copy is not long-clickable.
     */
    private fun createDraggedView(picView: SmallPicView, parent: ViewGroup):SmallPicView{
        // 找出picView对应的文件位置，复制一份一样的，高度压缩到50dp, 创建dragView进行拖动效果
        val targetFile = picView.getTag(R.id.TAG_FILE) as File

        val dragFile = SmallPicView(requireContext(), themeColor)
        dragFile.scaleType = ImageView.ScaleType.FIT_XY
        dragFile.isLongClickable = false
        Glide.with(this)
            .load(targetFile)
            .into(dragFile)

        val dragParams =
            ConstraintLayout.LayoutParams(
                ImageUtils.dpToPx(
                    requireContext(),
                    50f
                ),
                ImageUtils.dpToPx(
                    requireContext(),
                    50f
                )
            )
        dragParams.topMargin = clBottomBar.top + picView.top + scroll.top
        dragParams.marginStart = picView.left + scroll.left - scroll.scrollX
        dragParams.topToTop = parent.id
        dragParams.startToStart = parent.id
        dragFile.alpha = 0.8f
        dragFile.setTag(R.id.TAG_DOLLY, picView)
        parent.addView(dragFile, dragParams)
        return dragFile
    }

    /**
     * cameraId is a facing value (0 back, 1 front), and null means back. The first camera with
     * that facing opens; if none exists a warning shows and nothing opens. The holder stores the
     * index in frontCameraId and the facing in backCameraId. Orientation must come before
     * configurePreview, which reads displayOrientation, and the preview size before the surface is
     * shaped.
     */
    private fun startCamera(cameraId: Int?) {
        val selectedId = cameraId ?: Camera.CameraInfo.CAMERA_FACING_BACK
        val cameraCount = Camera.getNumberOfCameras()
        var idx = 0
        var bestCameraInfo: Camera.CameraInfo? = null
        var bestIdx: Int? = null
        while (idx < cameraCount) {
            val cameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(idx, cameraInfo)
            if (cameraInfo.facing == selectedId) {
                bestCameraInfo = cameraInfo
                bestIdx = idx
                break
            }
            ++idx
        }
        val camId = bestCameraInfo?.facing
        if (bestCameraInfo == null || camId == null) {
            ToastFacade.showWarning(getString(R.string.system_camera_error))
            return
        }
        try {
            Log.e("CameraFragment", "startCamera")
            cameraHolder.frontCameraId = bestIdx
            cameraHolder.camera = Camera.open(bestIdx!!)
            cameraHolder.backCameraId = camId
            cameraHolder.cameraInfo = bestCameraInfo
            applyDisplayOrientation(cameraHolder)
            configurePreview(cameraHolder)
            val previewSize = cameraHolder.camera?.parameters?.previewSize
            if (previewSize != null) {
                // The surface takes the preview's portrait shape with the short side first:
                // 1920x1080 gives the ratio 1080:1920.
                val short = Math.min(previewSize.width, previewSize.height)
                val long = Math.max(previewSize.width, previewSize.height)
                Log.e("CameraFragment","preview size -> ${previewSize.width},${previewSize.height}")
                activity?.runOnUiThread {
                    surfaceView.layoutParams = (surfaceView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                        dimensionRatio = "$short:$long"
                    }
                }
            }
            startPreview(cameraHolder.camera, surfaceView.holder)
        } catch (e: RuntimeException) {
            val errorMsg = getString(R.string.failed_to_turn_on_camera)
            ToastFacade.showWarning(errorMsg)
            pop()
        }
    }


    /**
     * Stops callbacks and the preview, releases the camera, then drops the holder's references;
     * with no open camera only the reset happens.
     */
    private fun releaseCamera() {
        Log.e("CameraFragment", "releaseCamera")
        cameraHolder.camera?.setPreviewCallback(null)
        cameraHolder.camera?.stopPreview()
        cameraHolder.camera?.release()
        releaseCameraHolder()
    }

    /**
     * Discards captures from the card, the strip and the list, though not from disk, then
     * recomputes the buttons for an empty list.
     */
    private fun resetPictures() {
        clearPreviewCard()
        llPicWrapper.removeAllViews()
        pictureFiles.clear()
        updateButtonState(STATE_INIT)
    }





    /**
     * 进行拍摄
     */
    private fun takePicture() {
        // canTakePicture blocks repeat presses until PictureTakenCallback finishes or the setup
        // throws. Size and rotation are set right before each capture, so the rotation follows the
        // current tilt.
        if (canTakePicture) {
            canTakePicture = false
            try {
                configurePicture(cameraHolder)
                cameraHolder.camera?.takePicture(null, null, pictureCallback)
            } catch (ex: Exception) {
                ex.printStackTrace()
                canTakePicture = true
            }
        }
    }

}
