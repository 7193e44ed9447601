/*
 * Hosts a picture picker that shows either a camera or an album child fragment inside its own
 * container and passes the picked image paths to a callback supplied by the caller. The companion
 * create packs every setting into the arguments Bundle, but the picture and close callbacks are
 * set as plain fields and are not kept in the Bundle. onViewCreated reads the settings back,
 * builds the chosen child with a lambda that routes results to onPicturesPicked, and adds that
 * child only on a fresh start. Both picking and back handling end in pop, which removes this
 * fragment from its parent manager.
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

class NXImageUploaderFragment : Fragment() {

    /**
     * Set only through setPictureCallback; because it is a field and not an argument, it is null
     * after the system recreates the fragment, and the ?.invoke in onPicturesPicked then does
     * nothing.
     */
    private var pictureCallback: ((List<String>) -> Unit)? = null

    // 注意，closeCallback已经被CameraFragment接管，不要在这里调用！交给CameraFragment处理
    private var closeCallback: (() -> Unit)? = null

    private var maxPicNumber = 0
    private var statusBarHeight = 0
    private var savingPath: String? = null

    private var showTipText: String? = null

    // Optional resource
    private val optionResource: OptionResource? by lazy {
        // Read lazily, and the as? cast turns a missing key or a value of another type into null
        // instead of throwing.
        arguments?.getSerializable("option_resource") as? OptionResource
    }


    // region >>>>>>>>>>>> Arguments >>>>>>>>>>>> //
    private var minPicNumber = 1

    private var themeColor = Color.GREEN

    // 是否使能切换，可以使用Camera或者Album两种模式
    private var visionSwitchEnabled: Boolean = true

    // 底部切换到Album的按钮是否显示
    private var showAlbumSwitch: Boolean = true
    // endregion <<<<<<<<<<<< Arguments <<<<<<<<<<<< //

    private fun showFragment(fragment: BaseFragment) {
        // Uses childFragmentManager, so the child lives inside this fragment's container; no
        // addToBackStack is called, so this add leaves the child back stack count unchanged.
        val transaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.bottom_translate_in,
            R.anim.bottom_translate_out,
            R.anim.bottom_translate_in,
            R.anim.bottom_translate_out
        )
        // The child is tagged with its class name, and the container id must exist in
        // fragment_nximg_root.
        transaction.add(R.id.rootcontainerFl, fragment, fragment.javaClass.name)
        transaction.commit()
    }

    /**
     * Removes the picker first and then hands the list to the callback.
     */
    fun onPicturesPicked(pictureSource: PictureSource, pictureList: List<String>) {
        pop()
        pictureCallback?.invoke(pictureList)
    }

    /**
     * Always returns true, so the host treats back as handled. With zero child entries the whole
     * picker closes; otherwise the fragment found for the top entry's id is asked to pop itself if
     * it is a BaseFragment.
     */
    fun onBackPressed(): Boolean {
        if (childFragmentManager.backStackEntryCount == 0) {
            pop()
        } else {
            val topFragmentId =
                childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1).id
            val fragment = childFragmentManager.findFragmentById(topFragmentId)
            if (fragment is BaseFragment) {
                fragment.pop()
            }
        }
        return true
    }

    fun setPictureCallback(callback: (List<String>) -> Unit) {
        this.pictureCallback = callback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_nximg_root, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // picture vision
        val vision = arguments?.getSerializable("primary_vision") as? PrimaryVision
            ?: PrimaryVision.Camera
        // When there are no arguments at all, the defaults are min 1, max 5, green theme, status
        // bar height 0 and both switches on.
        minPicNumber = arguments?.getInt("min_pic_number", 1) ?: 1
        maxPicNumber = arguments?.getInt("max_pic_number", 5) ?: 5
        themeColor = arguments?.getInt("theme_color", Color.GREEN) ?: Color.GREEN
        statusBarHeight = arguments?.getInt("status_bar_height", 0) ?: 0
        visionSwitchEnabled = arguments?.getBoolean("vision_switch_enable", true) ?: true
        showAlbumSwitch = arguments?.getBoolean("show_album_switch", true) ?: true
        savingPath = arguments?.getString("saving_path")
        showTipText = arguments?.getString("show_tip_txt")
        // Any vision other than Camera or Album returns early, and no child is shown.
        val fragment: BaseFragment = when (vision) {
            PrimaryVision.Camera -> run {
                val cf = CameraFragment.create(
                    { picList -> onPicturesPicked(PictureSource.Camera, picList) },
                    maxPicNumber,
                    minPicNumber,
                    optionResource,
                    themeColor,
                    closeCallback,
                    statusBarHeight,
                    visionSwitchEnabled,
                    showAlbumSwitch,
                    savingPath,
                    showTipText
                )

                cf
            }
            PrimaryVision.Album -> run {
                AlbumFragment.newInstance(
                    { picList -> onPicturesPicked(PictureSource.Album, picList) },
                    maxPicNumber,
                    minPicNumber,
                    themeColor,
                    optionResource,
                    statusBarHeight,
                    visionSwitchEnabled
                )
            }
            else -> return
        }

        // On a restore, the child manager brings back the earlier child itself, so adding this
        // newly built one as well would stack a duplicate.
        if (savedInstanceState == null) showFragment(fragment)
    }

    /**
     * popBackStackImmediate pops the parent's top entry synchronously, and then a separate commit
     * removes this fragment; if fragmentManager is null because the fragment is detached, every
     * step is skipped.
     */
    fun pop() {
        fragmentManager?.popBackStackImmediate()
        val transaction = fragmentManager?.beginTransaction()
        transaction?.remove(this)
        transaction?.commit()
    }

    companion object {

        fun create(
            primaryVision: PrimaryVision,
            delegateRst: (List<String>) -> Unit,
            maxPicNumber: Int,
            minPicNumber: Int,
            optionResource: OptionResource?,
            themeColor: Int,
            closeCallback: (() -> Unit)?,
            statusBarHeight: Int,
            visionSwitchEnabled: Boolean,
            showAlbumSwitch: Boolean,
            savingPath: String?,
            showTipText: String?
        ): NXImageUploaderFragment {

            // The first apply stores the serializable settings, and the second sets the callbacks,
            // which are not kept across recreation.
            return NXImageUploaderFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("primary_vision", primaryVision)
                    putInt("max_pic_number", maxPicNumber)
                    putInt("min_pic_number", minPicNumber)
                    putInt("theme_color", themeColor)
                    putInt("status_bar_height", statusBarHeight)
                    putBoolean("vision_switch_enable", visionSwitchEnabled)
                    putBoolean("show_album_switch", showAlbumSwitch)
                    putString("saving_path", savingPath)
                    putSerializable("option_resource", optionResource)
                    putString("show_tip_txt", showTipText)
                }
            }.apply {
                this.setPictureCallback(delegateRst)
                // Only the camera branch receives closeCallback; the album child is never given
                // it.
                this.closeCallback = closeCallback
            }
        }
    }
}
