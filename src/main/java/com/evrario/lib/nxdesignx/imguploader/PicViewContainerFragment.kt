/*
 * Shows a grid of picture thumbnails and connects it to the picker and preview pages. newInstance
 * packs the settings into the argument Bundle and stores the callbacks directly in fields.
 * onViewCreated reads the Bundle back into fields, then setupPicViews builds the PicGridLayout,
 * fills it with any initial URIs and can open the picker at once. Picker results become PicView
 * items appended to the grid, and tapping an item opens a preview of all current items. Calls that
 * add items do nothing until the grid exists after onViewCreated.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.evrario.lib.androidx.permission.SFPermission
import com.evrario.lib.nxdesignx.imguploader.view.PicGridLayout
import com.evrario.lib.nxdesignx.imguploader.view.UrlModel
import java.util.ArrayList
import java.util.HashMap

/**
 * @des 上传组件的内容显示包装器
 *
 */
internal class PicViewContainerFragment : Fragment() {

    private var pickerCallback: NXImageUploaderListener? = null

    private var statusBarHeight = 0

    private var savingPath: String? = null

    private var showTipText: String? = null

    private var visionSwitchEnabled = true
    private var cameraSwitchEnabled = true

    private var onFinished: (() -> Unit)? = null

    private var onPermissionDenied: ((List<String>) -> Unit)? = null

    private var requestParams: HashMap<String, String>? = null

    private var themeColor = -0xff0100

    lateinit var picViewStyle: PicViewStyle

    private var optionResource: OptionResource? = null

    private var initialUris : ArrayList<SealedUri>? = null

    private var picViewContainer: PicGridLayout? = null

    lateinit var uploadUrl: String

    lateinit var clazz: Class<out UrlModel>

    lateinit var primaryVision: PrimaryVision

    lateinit var uploadName: String

    private var maxCount = 5

    private var minCount = 1

    //查看大图
    private fun previewPicView(index: Int) {
        // Collects each item's data in grid order, so the tapped index points at the same picture
        // in the preview list.
        val uris = ArrayList<SealedUri>().apply {
            picViewContainer?.picViewList?.forEach {
                this.add(it.data)
            }
        }
        // The preview page is placed over android.R.id.content of the host activity, which must be
        // an AppCompatActivity for this cast to pass.
        ImagePicker.showPreviewPage(activity as AppCompatActivity,
                android.R.id.content,
                index,
                uris,statusBarHeight)
    }

    /**
     * Wraps each path returned by the picker as SealedUri.AbsolutePath; nothing is added while the
     * grid is null.
     */
    private fun addPicViewsFromPaths(absolutePaths: List<String>) {
        val list = ArrayList<PicView>().apply {
            absolutePaths.forEach { this.add(PicView.create(requireContext(),SealedUri.AbsolutePath(it),picViewStyle)) }
        }
        picViewContainer?.addPicViews(list)
    }

    private fun onPermissionRequestFailed(list: List<String>) {
        // Ignores the denied permission list and sends the user to the app settings screen; used
        // only when no onPermissionDenied callback was given.
        SFPermission.openAppSettings(activity as FragmentActivity)
    }

    private fun setupPicViews(showCameraPicker: Boolean) {
        // The add action opens the picker and an item tap opens the preview; the chosen and delete
        // listeners are null when no pickerCallback is set.
        picViewContainer = PicGridLayout.create(activity!!,
                picViewStyle,
                { launchPicker() },
                { _, index ->
                    previewPicView(index)
                },
                maxCount,
                uploadUrl,
                uploadName,
                clazz,
                requestParams,
                pickerCallback?.pictureDidChosenListener,
                pickerCallback?.pictureDidDeleteListener
        )
        // Called from onViewCreated, so view is non-null here; the grid goes into llContainer from
        // the inflated layout.
        view!!.findViewById<LinearLayout>(R.id.llContainer).addView(picViewContainer)
        // Must follow the grid's creation, because addSealedUris skips its work while
        // picViewContainer is null.
        addSealedUris(initialUris)
        if(showCameraPicker){
            launchPicker()
        }
    }

    private fun launchPicker(){
        // A missing grid counts as zero items.
        val viewCount = picViewContainer?.picViewCount ?: 0
        ImagePicker.requestPermissionsAndOpen(
                activity as AppCompatActivity,
                primaryVision,
                {
                    addPicViewsFromPaths(it)
                },
                android.R.id.content,
                maxCount - viewCount,
                if(viewCount < minCount) minCount - viewCount else 1,
                onFinished,
                optionResource,themeColor,statusBarHeight,visionSwitchEnabled,cameraSwitchEnabled,savingPath,showTipText,onPermissionDenied?: this::onPermissionRequestFailed)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(com.evrario.lib.nxdesignx.imguploader.R.layout.fragment_picviewcontainer, container, false)
    }

    override fun onDestroyView() {
        // startAll is called on the grid before the base class tears the view down.
        picViewContainer?.startAll()
        super.onDestroyView()
    }


    /**
     * Returns early on null or empty input; it needs an attached context because requireContext
     * throws without one.
     */
    fun addSealedUris(sealedUris: ArrayList<SealedUri>?) {
        if (sealedUris.isNullOrEmpty()) return
        val list = ArrayList<PicView>()
        sealedUris.forEach { uri ->
            list.add(PicView.create(requireContext(),uri,picViewStyle))
        }
        picViewContainer?.addPicViews(list)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each default matches what newInstance writes, so a null Bundle falls back to the same
        // values.
        val showCameraPicker = arguments?.getBoolean("show_camera_now", false) ?: false
        themeColor = arguments?.getInt("theme_color", -0xff0100) ?: -0xff0100
        uploadUrl = arguments?.getString("upload_url", "") ?: ""
        uploadName = arguments?.getString("upload_name", "file") ?: "file"
        // This cast has no fallback, so the Bundle must hold clazz_resp_data.
        clazz = arguments?.getSerializable("clazz_resp_data") as Class<out UrlModel>
        // The safe casts fall back to Camera and Normal when a key is missing or holds another
        // type.
        primaryVision = arguments?.getSerializable("primary_vision") as? PrimaryVision ?: PrimaryVision.Camera
        picViewStyle = arguments?.getSerializable("picview_style") as? PicViewStyle ?: PicViewStyle.Normal()
        maxCount = arguments?.getInt("max", 5) ?: 5
        initialUris = arguments?.getSerializable("uri_list") as? ArrayList<SealedUri>
        requestParams = arguments?.getSerializable("req_params") as? HashMap<String, String>
        arguments?.getString("frag_tag", null)
        statusBarHeight = arguments?.getInt("status_bar_height", 0) ?: 0
        savingPath = arguments?.getString("saving_path")
        showTipText = arguments?.getString("show_tip_txt")
        visionSwitchEnabled = arguments?.getBoolean("vision_switch_enable", true) ?: true
        cameraSwitchEnabled = arguments?.getBoolean("camera_switch_enable", true) ?: true
        optionResource = arguments?.getSerializable("option_resource") as? OptionResource
        // Runs last because setupPicViews and the picker read every field set above.
        setupPicViews(showCameraPicker)
    }

    /**
     * Walks the grid's direct children in order and keeps only PicView children; returns an empty
     * list while the grid is null.
     */
    fun getSelectedUris(): ArrayList<SealedUri> {
        return ArrayList<SealedUri>().apply {
            val count = picViewContainer?.childCount ?: 0
            for (i in 0 until count) {
                val picView = picViewContainer?.getChildAt(i)
                if (picView is PicView) {
                    this.add(picView.data)
                }
            }
        }
    }

    /**
     * Null until onViewCreated has built the grid.
     */
    fun getPicViewContainer(): PicGridLayout? = picViewContainer

    companion object {
        /**
         * Keys written here must match those read in onViewCreated; themeColor defaults to 0 here,
         * but onViewCreated uses its own default only when the key is absent.
         */
        fun newInstance(
            primaryVision: PrimaryVision,
            visionSwitchEnable : Boolean,
            cameraSwitchEnable : Boolean,
            themeColor: Int = 0,
            picViewStyle: PicViewStyle,
            uploadUrl: String,
            uploadName: String,
            requestParams: HashMap<String, String>?,
            clazz: Class<out UrlModel>,
            maxCount: Int,
            showCameraPicker: Boolean,
            onFinish: (() -> Unit)? = null,
            statusBarHeight: Int,
            savingPath : String?,
            tag: String? = null,
            initialUris : ArrayList<out SealedUri>? = null,
            onPermissionDenied :((List<String>) -> Unit)?  = null,
            listener: NXImageUploaderListener?,
            showTipText : String?,
            optionResource: OptionResource
        ) = PicViewContainerFragment().apply {
            arguments = Bundle().apply {
                putInt("theme_color", themeColor)
                putSerializable("picview_style", picViewStyle)
                putSerializable("clazz_resp_data", clazz)
                putString("upload_url", uploadUrl)
                putSerializable("req_params", requestParams)
                putInt("max", maxCount)
                putSerializable("primary_vision",primaryVision)
                putBoolean("vision_switch_enable",visionSwitchEnable)
                putBoolean("camera_switch_enable",cameraSwitchEnable)
                putBoolean("show_camera_now",showCameraPicker)
                putString("upload_name",uploadName)
                putInt("status_bar_height",statusBarHeight)
                putString("saving_path",savingPath)
                putString("show_tip_txt",showTipText)
                putSerializable("option_resource",optionResource)
                // The tag and initialUris are written only when non-null, so an absent uri_list
                // reads back as null.
                tag?.let { putString("frag_tag", it) }
                initialUris?.let { putSerializable("uri_list",it) }
            }
            // The callbacks are kept only in fields, not in the Bundle, because lambdas and the
            // listener are not written as arguments.
            this.onFinished = onFinish
            this.onPermissionDenied = onPermissionDenied
            this.pickerCallback = listener
        }
    }
}
