/*
 * Hosts the picking flow: based on the primary vision it shows either a camera page or an album
 * page as a child. Once pictures are chosen, it removes itself and hands the chosen paths back
 * through a result callback. Settings travel in the arguments bundle, while newInstance sets the
 * result and cancel callbacks directly on the instance. Back presses forwarded from
 * ImagePicker.handleBackPress reach onBackPressed, which closes the newest child page, or closes
 * the picker itself when the child back stack is empty.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evrario.lib.nxdesignx.imguploader.album.AlbumFragment
import com.evrario.lib.nxdesignx.imguploader.camera.CameraFragment

internal class PickerFragment : Fragment() {

    companion object {
        /**
         * The bundle keys written here must match the ones that onViewCreated and optionResource
         * read back.
         */
        fun newInstance(
            primaryVision: PrimaryVision,
            delegateRst: (List<String>) -> Unit,
            maxPicNumber: Int,
            minPicNumber: Int,
            resource: OptionResource?,
            themeColor: Int,
            cancelCallback: (() -> Unit)?,
            statusBarHeight: Int,
            visionSwitchEnable: Boolean,
            showAlbumSwitch: Boolean,
            savingPath: String?,
            showTipText: String?
        ): PickerFragment {
            val fragment = PickerFragment()
            val args = Bundle()

            args.run {
                putSerializable("primary_vision", primaryVision)
                putInt("max_pic_number", maxPicNumber)
                putInt("min_pic_number", minPicNumber)
                putInt("theme_color", themeColor)
                putInt("status_bar_height", statusBarHeight)
                putBoolean("vision_switch_enable", visionSwitchEnable)
                putBoolean("show_album_switch", showAlbumSwitch)
                putString("saving_path", savingPath)
                putSerializable("option_resource", resource)
                putString("show_tip_txt", showTipText)
            }
            fragment.arguments = args
            // The callbacks are held only on this instance, not in the arguments bundle.
            fragment.setResultCallback(delegateRst)
            fragment.cancelCallback = cancelCallback
            return fragment
        }
    }

    private var resultCallback: ((list: List<String>) -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null
    /**
     * These start values are replaced in onViewCreated, where a missing max falls back to 5 rather
     * than the 0 shown here.
     */
    private var minPicNumber: Int = 1
    private var maxPicNumber: Int = 0
    private var themeColor: Int = Color.GREEN
    private var statusBarHeight: Int = 0
    private var visionSwitchEnable: Boolean = true
    private var showAlbumSwitch : Boolean = true
    private var savingPath: String? = null
    private var showTipText: String? = null
    /**
     * Read from the arguments on first use; a missing or differently typed value gives null.
     */
    private val optionResource: OptionResource? by lazy {
        arguments?.getSerializable("option_resource") as? OptionResource }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nximg_root, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Adds the page under its class name without a back-stack entry. While only this first page
     * shows, onBackPressed takes the empty-stack branch and closes the picker.
     */
    private fun showChildFragment(fragment: StackFragment) {
        val transaction = childFragmentManager.beginTransaction()
        transaction.apply {
            setCustomAnimations(R.anim.bottom_translate_in,R.anim.bottom_translate_out,R.anim.bottom_translate_in,R.anim.bottom_translate_out)
            add(R.id.rootcontainerFl, fragment, fragment.javaClass.name)
            commit()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing vision falls back to the camera page.
        var primaryVision = arguments?.getSerializable("primary_vision") as? PrimaryVision
        primaryVision = primaryVision ?: PrimaryVision.Camera
        minPicNumber = arguments?.getInt("min_pic_number", 1) ?: 1
        maxPicNumber = arguments?.getInt("max_pic_number", 5) ?: 5
        themeColor = arguments?.getInt("theme_color", Color.GREEN) ?: Color.GREEN
        statusBarHeight = arguments?.getInt("status_bar_height", 0) ?: 0
        visionSwitchEnable = arguments?.getBoolean("vision_switch_enable", true) ?: true
        showAlbumSwitch = arguments?.getBoolean("show_album_switch", true) ?: true
        savingPath = arguments?.getString("saving_path")
        showTipText = arguments?.getString("show_tip_txt")
        // The picker's visionSwitchEnable becomes the camera's album entrance or the album's
        // camera entrance. cancelCallback is handed to the camera as helpCallback. The album page
        // gets no saving path, tip text, album switch or cancel callback.
        val page = when (primaryVision) {
            PrimaryVision.Camera -> CameraFragment.create(
                    delegateRst = { list -> this.onPicturesSelected(PictureSource.Camera, list)},
                    maxPicNumber = maxPicNumber,
                    minPicNumber = minPicNumber,
                    optionResource = optionResource,
                    themeColor = themeColor,
                    helpCallback = cancelCallback,
                    statusBarHeight = statusBarHeight,
                    showAlbumEntrance = visionSwitchEnable,
                    showAlbumSwitch = showAlbumSwitch,
                    savingPath = savingPath,
                    tipText = showTipText
            )
            PrimaryVision.Album -> AlbumFragment.newInstance(
                    delegateRst = { list -> this.onPicturesSelected(PictureSource.Album, list)},
                maxPicNumber = maxPicNumber,
                minPicNumber = minPicNumber,
                themeColor = themeColor,
                resource = optionResource,
                statusBarHeight = statusBarHeight,
                showCameraEntrance = visionSwitchEnable
            )
            else -> return
        }
        // When the child manager already holds a page in the container, as after the view is
        // recreated, no second page is added.
        if (childFragmentManager.findFragmentById(R.id.rootcontainerFl) == null) {
            showChildFragment(page)
        }
    }

    /**
     * Pops the picker's back-stack entry before invoking the result callback, so the callback runs
     * with the picker already off the back stack.
     */
    fun onPicturesSelected(pictureSource: PictureSource, pictureList: List<String>) {
        pop()
        resultCallback?.invoke(pictureList)
    }

    fun setResultCallback(delegate: ((list: List<String>) -> Unit)?) {
        resultCallback = delegate
    }

    // 子 fragment 后退操作分发，让 PickerFragment 来提供做统一处理
    fun onBackPressed() : Boolean {
        // Always reports the key as handled. The top child entry is looked up by using its name as
        // a tag, so a child page must use the same string for both. If that fragment is not a
        // StackFragment, the key is consumed with no effect.
        if (childFragmentManager.backStackEntryCount == 0) {
            pop()
        } else {
            val lastFragmentCount = childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1)
            val issuedFragment = childFragmentManager.findFragmentByTag(lastFragmentCount.name)
            if (issuedFragment is StackFragment) {
                issuedFragment.pop()
            }
        }
        return true
    }

    fun pop() {
        // popBackStackImmediate undoes the newest entry of the manager holding this fragment,
        // which is the picker's own entry when requestPermissionsAndOpen added it last. The remove
        // transaction then takes the fragment out in case it was still attached without that
        // entry. When the fragment is detached, fragmentManager is null and nothing happens.
        fragmentManager?.popBackStackImmediate()
        val transaction = fragmentManager?.beginTransaction()
        transaction?.remove(this)
        transaction?.commit()
    }
}
