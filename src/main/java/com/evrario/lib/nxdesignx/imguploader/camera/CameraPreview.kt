/*
 * Shows a swipeable preview of the files in fileList, one CameraPreviewFragment per page, offering
 * either a delete icon or a cancel label depending on how show2 is called. Callers must set
 * fileList and childFragmentManager before show2. show2 builds the inner adapter lazily, may
 * refresh pages after a deletion, and then jumps to the given file without animation. A
 * page-change listener keeps currentIndex in step with the pager, so the delete and cancel clicks
 * report the file on screen. Only page changes reached through a settling scroll reach
 * delegateOnSlideTo.
 */
package com.evrario.lib.nxdesignx.imguploader.camera

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import com.evrario.lib.nxdesignx.imguploader.R
import java.io.File

class CameraPreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private var pagerAdapter: FilePagerAdapter? = null
    var fileList: List<File>? = null
    var childFragmentManager: FragmentManager? = null
    var delegateOnDismiss: (() -> Unit)? = null
    var delegateOnSlideTo: ((File) -> Unit)? = null
    var delegateOnDeleteClick: ((File) -> Unit)? = null
    var onCancelClick: ((File) -> Unit)? = null

    init {
        View.inflate(context, R.layout.camera_preview_card, this)
        findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            // Both click handlers pass the file at currentIndex, so fileList must be non-empty and
            // still hold that index when tapped.
            delegateOnDeleteClick?.invoke(fileList?.get(currentIndex)!!)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        findViewById<TextView>(R.id.cancelPreviewTv).setOnClickListener {
            onCancelClick?.invoke(fileList?.get(currentIndex)!!)
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                DebugLog.logError(
                    "card",
                    "onPageScrollStateChanged:" + state + "====== " + findViewById<ViewPager>(R.id.viewpager).currentItem
                )
                // The flag marks that the next selection comes from a swipe that settled, not from
                // setCurrentItem without animation.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    isReachedToScrollingSettingState = true
                }
            }

            override fun onPageSelected(position: Int) {
                DebugLog.logError("card", "onPageSelected:" + position)
                // Example: the user swipes from page 1 to 2. SETTLING sets the flag, and
                // onPageSelected(2) sees that 2 differs from 1, so it calls delegateOnSlideTo with
                // file 2.
                if (currentIndex != position && isReachedToScrollingSettingState) {
                    delegateOnSlideTo?.invoke(fileList?.get(position)!!)
                    DebugLog.logError("card","delegateOnSlideTo")
                }
                // The flag is cleared on every selection, and currentIndex is updated only after
                // the check, so the comparison above sees the old page.
                isReachedToScrollingSettingState = false
                currentIndex = position
            }
        })
    }

    fun hide() {
        visibility = View.GONE
        // Only the reference is dropped; the next show2 sees null, builds a new adapter and sets
        // it on the pager again.
        pagerAdapter = null
        delegateOnDismiss?.invoke()
    }

    fun show2(
        file: File,
        cameraIdSource: CameraIdSource?,
        isCamareaCallBack: Boolean
    ) {
        // A camera callback shows the cancel label and hides the delete icon; otherwise it is the
        // reverse, so exactly one of the two actions is offered.
        if (isCamareaCallBack) {
            findViewById<ImageView>(R.id.ivDelete).visibility = GONE
            findViewById<TextView>(R.id.cancelPreviewTv).visibility = VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivDelete).visibility = VISIBLE
            findViewById<TextView>(R.id.cancelPreviewTv).visibility = GONE
        }
        DebugLog.logError("card", "show()")
        // childFragmentManager must be set by now; the adapter is created once per show cycle.
        if (pagerAdapter == null) {
            pagerAdapter = FilePagerAdapter(
                childFragmentManager!!
            )
            findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
            // Keeps up to 20 pages on each side of the current one attached, so their fragments
            // can be reloaded in place by getItemPosition on a data change.
            findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 20
        }
        // A FixedCameraId passes its cameraId to updateFragment as the first page to reload. An
        // AutoCameraId triggers only a plain data-set refresh, and null leaves the pages as they
        // are.
        when (cameraIdSource) {
            is FixedCameraId -> {
                val cameraId = cameraIdSource.cameraId
                pagerAdapter!!.updateFragment(cameraId)
            }
            is AutoCameraId -> pagerAdapter!!.notifyDataSetChanged()
            null -> {}
        }
        // 未找到对应文件时保持当前位置
        val index =
            fileList!!.indexOfFirst { file.absolutePath == it.absolutePath }
        if (index >= 0) {
            currentIndex = index
        }
        // Jumping without animation never reaches the settling state, so this selection does not
        // fire delegateOnSlideTo.
        findViewById<ViewPager>(R.id.viewpager).setCurrentItem(
            currentIndex,
            false
        )
        visibility = View.VISIBLE
    }

    /**
     * Set in onPageScrollStateChanged and consumed in onPageSelected.
     */
    var isReachedToScrollingSettingState = false

    /**
     * Builds pages from fileList by position. After the list shrinks, updateFragment and
     * getItemPosition together drop the surplus page and reload the pages from the changed index
     * onward.
     */
    inner class FilePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Id of the pager's container, recorded by instantiateItem and needed by updateFragment to
         * rebuild fragment tags.
         */
        private var containerId = 0
        /**
         * First page index whose fragment reloads its preview on the next refresh.
         */
        private var deletePosition = 0
        override fun getCount(): Int {
            DebugLog.logError("adpter", "getCount():" + (fileList?.size ?: 0))
            return fileList?.size ?: 0
        }

        /**
         * Example: 5 files with index 2 deleted leaves 4. Pages 0 and 1 stay untouched, pages 2
         * and 3 reload the paths now at those indices, and a fragment still at 4 gets
         * POSITION_NONE and is removed.
         */
        override fun getItemPosition(obj: Any): Int { //在notifyDataSetChanged时会调用此方法，判断Item位置是否改变
            val cameraPreviewFragment = obj as CameraPreviewFragment
            val itemPosition = cameraPreviewFragment.position
            DebugLog.logError(
                "adpter",
                "deletePosition:" + deletePosition
            )
            //如果删除的是最后一项需要更新之前页的fragment
            return if (fileList!!.size > itemPosition) {
                if (itemPosition < deletePosition) {
                    DebugLog.logError(
                        "adpter",
                        "UNCHANGED no need to update " + cameraPreviewFragment.position
                    )
                } else {
                    DebugLog.logError(
                        "adpter",
                        "UNCHANGED update " + cameraPreviewFragment.position
                    )
                    // Keeps the same fragment instance but makes it show the file that moved into
                    // this index.
                    cameraPreviewFragment.loadPreview(fileList!![itemPosition].absolutePath)
                }
                PagerAdapter.POSITION_UNCHANGED
            } else {
                DebugLog.logError(
                    "adpter",
                    "NONE " + cameraPreviewFragment.position
                )
                PagerAdapter.POSITION_NONE
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            containerId = container.id
            DebugLog.logError(
                "adpter",
                "instantiateItem:" + position + ",android:switcher: + " + container.id + " + : + " + position + ",containerId:" + containerId
            )
            // FragmentPagerAdapter reuses a fragment already tagged for this position or else
            // calls getItem.
            return super.instantiateItem(container, position)
        }

        override fun getItem(position: Int): Fragment {
            DebugLog.logError("adpter", "getItem():newInstance:" + position)
            // Each new fragment gets its file path and page index and scales with FIT_XY.
            return CameraPreviewFragment.newInstance(
                fileList!![position].absolutePath,
                position,
                ImageView.ScaleType.FIT_XY
            )
        }

        /**
         * Removes the fragment tagged for index fileList.size, which after a deletion is the page
         * just past the last valid one. It then refreshes, so getItemPosition reloads pages from
         * position onward.
         */
        fun updateFragment(position: Int) {
            //注意这里查找的fragment的TAG是通过前面 instantiateItem方法log打出来的。
            deletePosition = position
            val fragment =
                childFragmentManager!!.findFragmentByTag("android:switcher:" + containerId + ":" + fileList!!.size)
            val ft = childFragmentManager!!.beginTransaction()
            if (fragment != null) ft.remove(fragment)
            ft.commit()
            // Makes the removal take effect before notifyDataSetChanged asks for item positions.
            childFragmentManager!!.executePendingTransactions()
            notifyDataSetChanged()
        }

    }

    /**
     * Index of the page on screen; written by onPageSelected and show2, and read by the click
     * handlers.
     */
    private var currentIndex = 0

    /**
     * Pushes both top controls down by the status bar height through their constraint top margins.
     */
    fun setStatusBarHeight(statusBarHeight: Int) {
        (findViewById<ImageView>(R.id.ivDelete).layoutParams as ConstraintLayout.LayoutParams).topMargin = statusBarHeight

        (findViewById<TextView>(R.id.cancelPreviewTv).layoutParams as ConstraintLayout.LayoutParams).topMargin = statusBarHeight
    }
}
