/*
 * Shows a list of images as a swipeable full-screen preview with a "current/total" counter, a back
 * button and swipe-out dismissal. The factory packs the start index, the image list and the status
 * bar height into the arguments, and onViewCreated reads them back, sets the top margins, then
 * builds the pager. The inner adapter reads the outer fragment's uriList directly, so the page
 * count and page contents follow that list. Each page is a CameraPreviewFragment.
 */
package com.evrario.lib.nxdesignx.imguploader.preview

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
import androidx.viewpager.widget.ViewPager
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.camera.CameraPreviewFragment
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.lib.nxdesignx.imguploader.view.VerticalSwipeOutLayout
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import com.evrario.lib.nxdesignx.imguploader.R

open class PreviewFragment : Fragment() {

    private var adapter: PreviewPagerAdapter? = null
    var selectedIndex = 0
    var uriList = arrayListOf<SealedUri>()
        private set

    companion object Factory {
        /**
         * The argument keys written here must match the ones read in onViewCreated. The list goes
         * in as a Serializable, so the elements must be serializable for the bundle to be saved.
         */
        fun newInstance(index: Int, uriList: ArrayList<out SealedUri>, statusBarHeight: Int): PreviewFragment {
            val fragment = PreviewFragment()
            val bundle = Bundle()
            bundle.putInt("cur_idx", index)
            bundle.putSerializable("uri_list", uriList)
            bundle.putInt("status_bar_height", statusBarHeight)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_upload_preview, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as VerticalSwipeOutLayout).delegateOnViewVanished = {
            pop()
        }

        selectedIndex = arguments?.getInt("cur_idx") ?: 0
        uriList = arguments?.getSerializable("uri_list") as? ArrayList<SealedUri> ?: arrayListOf()
        // A height of 0, or no arguments at all, leaves the margins from the layout unchanged.
        val statusBarHeight = arguments?.getInt("status_bar_height", 0) ?: 0
        if (statusBarHeight != 0) {
            // Both casts need the pager and the title view to sit directly in a RelativeLayout.
            // With a density of 2 and a 24 px status bar, the pager margin is 88 + 24 = 112 px, so
            // it starts below the title bar, which is itself moved down by 24 px.
            var lp = requireView().findViewById<ViewPager>(R.id.viewpager).layoutParams as RelativeLayout.LayoutParams
            lp.topMargin = ImageUtils.dpToPx(requireContext(), 44f) + statusBarHeight

            lp = requireView().findViewById<ConstraintLayout>(R.id.clTitleView).layoutParams as RelativeLayout.LayoutParams
            lp.topMargin = statusBarHeight
        }

        // With no images, no adapter, back listener or counter is set up, and only swiping out can
        // close the screen.
        if (uriList.isEmpty()) return

        adapter = PreviewPagerAdapter(childFragmentManager)

        val viewPager = requireView().findViewById<ViewPager>(R.id.viewpager)
        viewPager.adapter = adapter
        requireView().findViewById<ImageView>(R.id.ivDelete).visibility = View.INVISIBLE
        // Keeps three pages on each side of the current one alive, so nearby previews are not
        // rebuilt while paging.
        viewPager.offscreenPageLimit = 3

        // Set after the adapter is attached so the pager can move to the start page. This call
        // happens before the listener below exists, so the counter is filled in by hand next.
        viewPager.currentItem = selectedIndex
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        val number = requireView().findViewById<TextView>(R.id.tvNumberOf)
        // The counter is 1-based: index 2 in a list of 5 shows "3/5".
        number.text = "${selectedIndex + 1}/${uriList.size}"

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                selectedIndex = position
                requireView().findViewById<TextView>(R.id.tvNumberOf).text = "${selectedIndex + 1}/${uriList.size}"
            }
        })
    }

    open fun pop() {
        // Pops the back stack at once, then removes this fragment in a separate commit in case it
        // is still attached.
        fragmentManager?.popBackStackImmediate()
        fragmentManager?.beginTransaction()?.remove(this@PreviewFragment)?.commit()
    }

    /**
     * Inner class, so it sees changes to the fragment's uriList without copying it.
     */
    inner class PreviewPagerAdapter(fragmentManager: FragmentManager) :
        androidx.fragment.app.FragmentPagerAdapter(fragmentManager) {

        override fun getCount(): Int {
            return uriList.size
        }

        private var deletePosition = 0
        private var containerId = 0
        /**
         * The ViewPager calls this after notifyDataSetChanged. A page still inside the list stays
         * in place, and from deletePosition on it reloads the image now at its index. A page past
         * the end is reported as NONE so the pager destroys it. For example, when the list shrinks
         * from 5 to 4, the page at position 4 is dropped. The cast fails for any page that is not
         * a CameraPreviewFragment.
         */
        override fun getItemPosition(obj: Any): Int {
            obj as CameraPreviewFragment
            var position: Int = obj.position
            DebugLog.debug("adpter", "deletePosition:" + deletePosition)
            if (position < uriList.size) {
                if (position < deletePosition) {
                    DebugLog.debug("adpter", "UNCHANGED no need to update " + obj.position)
                } else {
                    DebugLog.debug("adpter", "UNCHANGED update " + obj.position)
                    obj.loadPreview(uriList[obj.position].uri)
                }
                return POSITION_UNCHANGED
            } else {
                DebugLog.debug("adpter", "NONE " + obj.position)
                return POSITION_NONE
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            containerId = container.id
            DebugLog.debug(
                "adpter",
                "instantiateItem:" + position + ",android:switcher: + " + container.id + " + : + " + position + ",containerId:" + containerId
            )
            // The superclass reuses a fragment already attached for this position and calls
            // getItem only when none exists.
            return super.instantiateItem(container, position)
        }

        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            DebugLog.debug("adpter", "getItem():newInstance:" + position)
            // Called only for positions without an existing fragment. The page is told its own
            // position, which getItemPosition reads back later.
            return CameraPreviewFragment.newInstance(uriList[position].uri, position, ImageView.ScaleType.FIT_CENTER)
        }
    }
}
