/*
 * Shows a swipeable preview of picture URIs, one CameraPreviewFragment per page, with a counter
 * such as 2/5. newInstance packs the start index, the list and a top offset into arguments, and
 * onViewCreated reads them back. It then shifts the pager and title bar down by the offset, wires
 * back and swipe-out to pop, and keeps currentIndex in step with the pager. The inner adapter
 * builds pages from uriList and, on a data change, keeps or drops pages by their stored position.
 */
package com.evrario.lib.nxdesignx.imguploader.upload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.evrario.lib.nxdesignx.imguploader.BitmapFileWriter
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.lib.nxdesignx.imguploader.R
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.camera.CameraPreviewFragment
import com.evrario.lib.nxdesignx.imguploader.view.VerticalSwipeOutLayout

open class PictureListPreviewFragment : Fragment() {
    /**
     * Stays null when the list is empty, since the pager is then never set up.
     */
    private var pagerAdapter: PreviewPagerAdapter? = null
    var currentIndex = 0
    /**
     * Replaced in onViewCreated; the adapter reads it live, so count and pages follow this list.
     */
    var uriList: ArrayList<SealedUri> = ArrayList()
        private set
    private fun onBackClick(view: View) {
        pop()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_upload_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as VerticalSwipeOutLayout).delegateOnViewVanished = { pop() }
        currentIndex = arguments?.getInt("cur_idx") ?: 0
        // A missing or wrongly typed list falls back to empty, which later skips all pager setup.
        uriList = (arguments?.getSerializable("uri_list") as? ArrayList<SealedUri>) ?: ArrayList()
        val lastPictureCapturedMatrixHeight = arguments?.getInt("status_bar_height", 0) ?: 0

        // An offset of zero leaves both margins as inflated.
        if (lastPictureCapturedMatrixHeight != 0) {
            (requireView().findViewById<ViewPager>(R.id.viewpager).layoutParams as RelativeLayout.LayoutParams).apply {
                // The pager starts below a 44dp title bar, which is itself pushed down by the
                // offset.
                topMargin = BitmapFileWriter.dpToPx(requireContext(), 44f) + lastPictureCapturedMatrixHeight
            }

            (requireView().findViewById<ConstraintLayout>(R.id.clTitleView).layoutParams as RelativeLayout.LayoutParams).apply {
                topMargin = lastPictureCapturedMatrixHeight
            }
        }

        // With no URIs, the pager, counter and back button are left unset.
        if (uriList.isEmpty()) return
        pagerAdapter = PreviewPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        requireView().findViewById<ImageView>(R.id.ivDelete).visibility = View.INVISIBLE
        // Keeps up to three pages on each side of the current one alive.
        requireView().findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 3
        requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = currentIndex
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackClick(it)
        }
        // One-based counter, e.g. index 0 of 4 items reads 1/4.
        requireView().findViewById<TextView>(R.id.tvNumberOf).text = "${currentIndex + 1}/${uriList.size}"
        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the page counter in step with the selected page.
            override fun onPageSelected(position1: Int) {
                currentIndex = position1
                requireView().findViewById<TextView>(R.id.tvNumberOf).text = "${currentIndex + 1}/${uriList.size}"
            }
        })
    }

    /**
     * Pops the top back-stack entry at once, then commits a separate removal of this fragment so
     * it also goes when no entry held it.
     */
    open fun pop() {
        this.fragmentManager?.popBackStackImmediate()
        this.fragmentManager?.beginTransaction()?.apply {
            remove(this@PictureListPreviewFragment)
            commit()
        }
    }

    inner class PreviewPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {


        override fun getCount(): Int {
            return uriList.size
        }

        // -1 keeps the page where it is, -2 drops it from the pager.
        override fun getItemPosition(any: Any): Int {
            // Every page must be a CameraPreviewFragment, or the cast throws; position is the
            // index it was created with.
            val picturePreviewFragment = (any as CameraPreviewFragment)
            val index = picturePreviewFragment.position
            DebugLog.log("adpter", "deletePosition:" + deletePosition)
            // Pages whose index still fits the list are kept; e.g. after the list shrinks to 3,
            // pages 0 to 2 stay and page 3 is dropped.
            if (index < uriList.size) {
                // Pages before deletePosition keep their image; others reload the URI now at their
                // index. deletePosition is never assigned, so it stays 0.
                if (index < deletePosition) {
                    DebugLog.log("adpter", "UNCHANGED no need to update " + picturePreviewFragment.position)
                } else {
                    DebugLog.log("adpter", "UNCHANGED update " + picturePreviewFragment.position)
                    picturePreviewFragment.loadPreview(uriList[picturePreviewFragment.position].uri)
                }
                return -1
            }
            DebugLog.log("adpter", "NONE " + picturePreviewFragment.position)
            return -2
        }

        private var deletePosition: Int = 0
        private var containerId: Int = 0
        override fun instantiateItem(viewGroup: ViewGroup, int: Int): Any {
            containerId = viewGroup.id
            DebugLog.log("adpter", "instantiateItem:" + int + ",android:switcher: + " + viewGroup.id + " + : + " + int + ",containerId:" + containerId)
            return super.instantiateItem(viewGroup, int)
        }


        override fun getItem(int: Int): Fragment {
            DebugLog.log("adpter", "getItem():newInstance:" + int)
            // Each new page shows the URI at its index, fitted and centred, and keeps that index
            // for getItemPosition.
            return CameraPreviewFragment.newInstance(uriList[int].uri, int, ImageView.ScaleType.FIT_CENTER)
        }
    }

    companion object {
        /**
         * The list goes into the Bundle as Serializable; lastPictureCapturedMatrixHeight is stored
         * under status_bar_height and becomes the top offset.
         */
        fun newInstance(index: Int, uriList: ArrayList<out SealedUri>, lastPictureCapturedMatrixHeight: Int): PictureListPreviewFragment {
            return PictureListPreviewFragment().apply {
                arguments = Bundle().apply {
                    putInt("cur_idx", index)
                    putSerializable("uri_list", uriList)
                    putInt("status_bar_height", lastPictureCapturedMatrixHeight)
                }
            }
        }
    }
}
