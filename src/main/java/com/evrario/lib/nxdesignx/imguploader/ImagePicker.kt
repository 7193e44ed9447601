/*
 * Decodes, downsamples and EXIF-rotates picked images, and places the picker, preview and
 * picture-container fragments into an activity or a fragment. Each fragment is found again by a
 * string: the container by containerId.toString(), and the picker and preview by their class
 * names, which serve as both tag and back-stack name. handleBackPress relies on those names to
 * send the back key to the preview or picker on top of the activity's back stack. saveRotatedImage
 * runs decodeSampledBitmap, which asks calculateInSampleSize for the sampling step, then applies
 * the EXIF rotation before saving.
 */
package com.evrario.lib.nxdesignx.imguploader

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.appcompat.app.AppCompatActivity
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import com.evrario.lib.androidx.permission.SFPermission
import com.evrario.lib.nxdesignx.imguploader.preview.PreviewFragment
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlin.math.ceil

internal object ImagePicker {

    /**
     * A single shared Option used by both showPicker methods, so every caller that omits option
     * reads this same instance.
     */
    private val defaultOption = Option()

    // 根据长边长度与短长边比例计算采样率
    private fun calculateInSampleSize(options: BitmapFactory.Options) : Int {
        // Works on the bounds read by decodeSampledBitmap's first pass. Odd sides are rounded up
        // to even first, so a 1663-pixel long side counts as 1664 and falls into the factor-2 band
        // instead of 1.
        val height = options.outHeight
        val width = options.outWidth
        val evenWidth = if(width % 2 == 1) {
            width + 1
        } else {
            width
        }
        val evenHeight = if(height % 2 == 1) {
            height + 1
        } else {
            height
        }
        val longSideLength = Math.max(evenWidth, evenHeight)
        val shortSideLength = Math.min(evenWidth, evenHeight)
        // With both sides positive the ratio lies in (0, 1], and it picks one of the three
        // branches below.
        val shortLongSideRatio : Float = shortSideLength.toFloat() / longSideLength
        // For shapes from near-square to just wider than 16:9, the factor grows in bands of the
        // long side: 4000x3000 has ratio 0.75 and long side 4000, giving 2; a 12800-pixel long
        // side gives 12800 / 1280 = 10.
        return if(shortLongSideRatio <= 1 && shortLongSideRatio > 0.5625) {
            when {
                longSideLength < 1664 -> 1
                longSideLength < 4990 -> 2
                longSideLength >= 4990 && longSideLength < 10240 -> 4
                else -> {
                    val multiple = longSideLength / 1280 // 长边超过分辨率，按比例压缩
                    if (multiple == 0) 1 else multiple
                }
            }
        } else if(shortLongSideRatio <= 0.5625 && shortLongSideRatio > 0.5)  {
            // Ratios above 0.5 up to 0.5625 take integer division of the long side by 1280.
            // Exactly 16:9 lands here: 1920x1080 gives 1 and 3840x2160 gives 3, and anything under
            // 1280 is raised to 1.
            val multiple = longSideLength / 1280
            if(multiple == 0) 1 else multiple
        } else {
            // For thinner shapes the expression equals the short side over 1280, rounded up:
            // 6000x2000 has ratio 0.333, 1280 / 0.333 ≈ 3840, and 6000 / 3840 ≈ 1.56, so the
            // factor is 2.
            ceil(longSideLength / (1280.0 / shortLongSideRatio)).toInt()
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds, and the second reads the pixels at
     * the computed sample size. The sampled bitmap is then compressed to JPEG at quality 60 in
     * memory and decoded again. The returned bitmap keeps the sampled size but carries
     * JPEG-quality pixels. Returns null when the file cannot be decoded.
     */
    private fun decodeSampledBitmap(pathName: String, reqWidth: Int, reqHeight: Int) : Bitmap? {
        val options = BitmapFactory.Options()

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(pathName, options)
        // 调用上面定义的方法计算inSampleSize值
        options.inJustDecodeBounds = false
        options.inSampleSize = calculateInSampleSize(options)

        val bitmap = BitmapFactory.decodeFile(pathName, options) ?: return null
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos)
        val bits = baos.toByteArray()
        val scaledBitmap = BitmapFactory.decodeByteArray(bits, 0, bits.size)
        baos.close()
        return scaledBitmap

    }

    /**
     * Returns null when the image cannot be decoded; otherwise it returns whatever
     * ImageUtils.saveBitmap gives for the upright copy.
     */
    fun saveRotatedImage(originFilePath: String, outDirPath: String, outFileName : String, width: Int, height: Int) : File? {
        val bitmap = decodeSampledBitmap(originFilePath, width, height)
        bitmap?.let {
            var degree = 0
            try {
                val exifInterface = ExifInterface(originFilePath)
                // Only the three plain rotation tags map to a degree. Normal, mirrored, transposed
                // or missing values keep 0, and so does an IOException while reading the EXIF
                // data.
                val orientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)
                when(orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                    ExifInterface.ORIENTATION_ROTATE_270 ->degree = 270
                }
            } catch (e : IOException) {
                e.printStackTrace()
            }

            val matrix = Matrix()
            matrix.setRotate(degree.toFloat())
            // A 90 or 270 rotation swaps width and height in the new bitmap; with degree 0 the
            // matrix is the identity.
            val rotatedBitmap = Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, false)
            return ImageUtils.saveBitmap(outDirPath, outFileName, rotatedBitmap)
        }
        return null
    }

    /**
     * Finds the container that showPickerInActivity placed with the same containerId, since that
     * method tags it with containerId.toString(). Any other fragment under that tag, or none,
     * yields an empty list.
     */
    fun getActivityPictures(appCompatActivity: AppCompatActivity, containerId: Int): ArrayList<SealedUri> {
        val fragment = appCompatActivity.supportFragmentManager.findFragmentByTag(containerId.toString())
        return if (fragment is PicViewContainerFragment) {
            fragment.getSelectedUris()
        } else {
            arrayListOf()
        }
    }

    /**
     * Same lookup through the child manager, which matches containers placed by
     * showPickerInFragment with the same containerId.
     */
    fun getFragmentPictures(fragment: Fragment, containerId: Int): ArrayList<SealedUri> {
        val fragment = fragment.childFragmentManager.findFragmentByTag(containerId.toString())
        return if (fragment is PicViewContainerFragment) {
            fragment.getSelectedUris()
        } else {
            arrayListOf()
        }
    }

    /**
     * Adds the preview above whatever the container holds and records it on the back stack under
     * the class name. handleBackPress matches that name to send the back key to
     * PreviewFragment.pop.
     */
    fun showPreviewPage(appCompatActivity: AppCompatActivity, containerId: Int, start: Int, uriList: ArrayList<out SealedUri>, max: Int) {
        var transaction = appCompatActivity.supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.bottom_translate_in,R.anim.bottom_translate_out,R.anim.bottom_translate_in,R.anim.bottom_translate_out)
        transaction.add(containerId, PreviewFragment.newInstance(start, uriList, max), PreviewFragment::class.java.name)
        transaction.addToBackStack(PreviewFragment::class.java.name)
        transaction.commit()
    }

    fun showPreviewInFragment(fragment: Fragment, containerId : Int = android.R.id.content, start: Int, uriList: ArrayList<out SealedUri>, max: Int = 0) {
        // Uses the manager that holds the given fragment, not its child manager. If the fragment
        // is not attached, every ?. call below is skipped and nothing is shown.
        var transaction = fragment.fragmentManager?.beginTransaction()
        transaction?.setCustomAnimations(R.anim.bottom_translate_in,R.anim.bottom_translate_out,R.anim.bottom_translate_in,R.anim.bottom_translate_out)
        transaction?.add(containerId, PreviewFragment.newInstance(start, uriList, max), PreviewFragment::class.java.name)
        transaction?.addToBackStack(PreviewFragment::class.java.name)
        transaction?.commit()
    }

    fun showPickerInActivity(appCompatActivity: AppCompatActivity,
                             containerId : Int = android.R.id.content,
                             uriListCallback: ((uriList : List<String>) -> Unit)?,
                             option: Option = defaultOption,
                             initialUris: ArrayList<out SealedUri>? = null,
                             pickerCallback: NXImageUploaderListener? = null
    ) {
        // replace drops any fragment already in the container. The container gets no back-stack
        // entry, and its tag containerId.toString() is what getActivityPictures and getPicViewList
        // look up.
        val pvContainer = PicViewContainerFragment.newInstance(
            option.primaryVision,
            option.visionSwitchEnable,
            option.cameraSwitchEnable,
            option.themeColor,
            option.picStyle,
            option.uploadUrl,
            option.uploadName,
            option.requestParams,
            option.responseClass,
            option.max,
            option.showWhenBind,
            option.delegateAdditionalInfoClick,
            option.statusBarHeightPx,
            option.customizeSavingPath,
            containerId.toString(),
            initialUris,
            uriListCallback,
            pickerCallback,
            option.showCameraTipTxt,
            option.optionResource)
        val transaction = appCompatActivity.supportFragmentManager.beginTransaction()
        transaction.replace(containerId, pvContainer, containerId.toString())
        transaction.commit()
    }

    fun showPickerInFragment(fragment: Fragment,
                             containerId : Int,
                             uriListCallback: ((uriList : List<String>) -> Unit)?,
                             option: Option = defaultOption,
                             initialUris: ArrayList<out SealedUri>? = null,
                             pickerCallback: NXImageUploaderListener? = null
    ) {
        val pvContainer = PicViewContainerFragment.newInstance(
                option.primaryVision,
                option.visionSwitchEnable,
                option.cameraSwitchEnable,
                option.themeColor,
                option.picStyle,
                option.uploadUrl,
                option.uploadName,
                option.requestParams,
                option.responseClass,
                option.max,
                option.showWhenBind,
                option.delegateAdditionalInfoClick,
                option.statusBarHeightPx,
                option.customizeSavingPath,
                containerId.toString(),
                initialUris,
                uriListCallback,
                pickerCallback,
                option.showCameraTipTxt,
                option.optionResource)
        // Commits on the given fragment's child manager, so this container is found later only
        // through getFragmentPictures with the same containerId.
        val transaction = fragment.childFragmentManager.beginTransaction()
        transaction.replace(containerId, pvContainer, containerId.toString())
        transaction.commit()
    }

    /**
     * @param activity: 主 activity
     * @return true：已处理按键事件，无需销毁 activity; false：未处理按键事件，需要销毁 activity
     */
    fun handleBackPress(activity: AppCompatActivity): Boolean {
        // Only the newest back-stack entry is examined. A preview on top is popped and the key
        // counts as handled, while a picker on top answers through its own onBackPressed. Any
        // other entry returns false, as does a matching name whose fragment is not found by tag.
        val count = activity.supportFragmentManager.backStackEntryCount
        if (count == 0) return false  // 没有子 fragment，无需处理
        val entry = activity.supportFragmentManager.getBackStackEntryAt(count - 1)
        return if(entry.name == PreviewFragment::class.java.name) {
            val fragment = activity.supportFragmentManager.findFragmentByTag(PreviewFragment::class.java.name)
            if (fragment is PreviewFragment) {
                fragment.pop()
                true
            } else false
        } else if (entry.name == PickerFragment::class.java.name) {
            val fragment = activity.supportFragmentManager.findFragmentByTag(PickerFragment::class.java.name)
            if (fragment is PickerFragment) {
                fragment.onBackPressed()
            } else false
        } else false
    }

    fun getPicViewList(appCompatActivity: AppCompatActivity, containerId: Int): MutableList<PicView>? {
        val containerFragment = appCompatActivity.supportFragmentManager.findFragmentByTag(containerId.toString())
        return if (containerFragment is PicViewContainerFragment) {
            // Null when no container sits under this tag or when getPicViewContainer returns null.
            return containerFragment.getPicViewContainer()?.picViewList
        } else {
            null
        }
    }

     fun requestPermissionsAndOpen(
        appCompatActivity: AppCompatActivity,
        primaryVision: PrimaryVision,
        pictureListCallback: (uriList: List<String>) -> Unit,
        roomId: Int,
        maxPicNumber: Int,
        minPicNumber: Int,
        cancelCallback: (() -> Unit)?,
        optionResource: OptionResource?,
        themeColor: Int,
        statusBarHeight: Int,
        visionSwitchEnable: Boolean,
        showAlbumSwitch : Boolean,
        savingPath: String?,
        showTipText: String?,
        permissionRequestFailedListener: (List<String>) -> Unit) {

        // Both storage writing and the camera must be granted before the picker opens.
        val permissions = arrayListOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        )
            // The picker is added only inside the result callback, and only once no permission is
            // denied. Otherwise the denied names go to permissionRequestFailedListener and nothing
            // is shown.
            SFPermission.requestPermissions(appCompatActivity,
                    permissions
            ) { rst ->
                if (rst.getDeniedPermissions().isEmpty()) {
                    val transaction = appCompatActivity.supportFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(R.anim.bottom_translate_in,
                            R.anim.bottom_translate_out,
                            R.anim.bottom_translate_in,
                            R.anim.bottom_translate_out)
                    // The tag and the back-stack name are both the class name, so handleBackPress
                    // can find the picker and PickerFragment.pop can undo this entry.
                    transaction.add(roomId,
                            PickerFragment.newInstance(
                                    primaryVision,
                                    pictureListCallback,
                                    maxPicNumber,
                                    minPicNumber,
                                    optionResource,
                                    themeColor,
                                    cancelCallback,
                                    statusBarHeight,
                                    visionSwitchEnable,
                                    showAlbumSwitch,
                                    savingPath,
                                    showTipText
                            ),
                            PickerFragment::class.java.name)
                    transaction.addToBackStack(PickerFragment::class.java.name)
                    transaction.commit()
                } else {
                    permissionRequestFailedListener.invoke(rst.getDeniedPermissions())
                }
        }
    }

}
