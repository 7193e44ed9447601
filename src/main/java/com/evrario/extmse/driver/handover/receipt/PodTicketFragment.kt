/*
 * Hosts the pages of a receipt in a pager, with one page per URL passed to newInstance. The type
 * argument chooses the page kind: "1" builds PdfPreviewFragment pages, and any other value builds
 * ReceiptWebFragment pages. The adapter also calls setNoScroll on the pager to match. Previous and
 * next buttons step the pager, and the page-change listener keeps their visibility and the
 * "(n/total)" title in step with the selected page.
 */
package com.evrario.extmse.driver.handover.receipt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseFragment
import com.evrario.extmse.driver.util.StatLogger
import com.evrario.uatu2.tracking.UatuViewTrackingManager

class PodTicketFragment : BaseFragment() {
    /**
     * Defaults to "2" and is replaced from the arguments in onViewCreated before the adapter is
     * attached, so getItem sees the passed value.
     */
    var type = "2"
    private set

    companion object {
        fun newInstance(urlList: ArrayList<String>, type: String): PodTicketFragment {
            val fragment = PodTicketFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("url_list", urlList)
                putString("type", type)
            }
            return fragment
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Logs a stat event whenever onSupportVisible fires.
        StatLogger.logStat(context!!,"epodpg show 任务详情，查看电子签收单页面曝光")
    }

    inner class PodPagerAdapter(private val urlList: ArrayList<String>) : FragmentPagerAdapter(childFragmentManager) {
        // Builds the page for the given position
        override fun getItem(position: Int): Fragment {
            // PDF pages pass false to setNoScroll and web pages pass true, and the call repeats
            // each time a page is built. For example, type "1" with 3 URLs builds pages 0 to 2 as
            // PdfPreviewFragment, each given its own position.
            return when(type){
                "1" -> {
                    requireView().findViewById<NoScrollViewPager>(R.id.podViewPager).setNoScroll(false)
                    PdfPreviewFragment.newInstance(urlList[position],position)
                }
                else -> {
                    requireView().findViewById<NoScrollViewPager>(R.id.podViewPager).setNoScroll(true)
                    ReceiptWebFragment.newInstance(urlList[position])
                }
            }
        }

        // Page count
        override fun getCount(): Int = urlList.size
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_podticket, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or wrongly typed url_list becomes an empty list, which gives zero pages.
        val urlList = (arguments?.getSerializable("url_list") as? ArrayList<String>) ?: arrayListOf()
        type = arguments?.getString("type")?:"2"
        val pager = requireView().findViewById<NoScrollViewPager>(R.id.podViewPager)
        pager.adapter = PodPagerAdapter(urlList)
        pager.currentItem = 0
        // An offscreen limit equal to the page count keeps every built page alive, so PDF
        // downloads and web loads are not repeated when swiping back.
        pager.offscreenPageLimit = urlList.size

        val titleTv = requireView().findViewById<TextView>(R.id.titleTv)
        // The title starts at page 1; e.g. 3 URLs gives "(1/3)", and onPageSelected rewrites it
        // later.
        titleTv.text = getString(R.string.pod) + "（1/${urlList.size}）"
        requireView().findViewById<TextView>(R.id.nextTv).setOnClickListener {
            val pager = requireView().findViewById<NoScrollViewPager>(R.id.podViewPager)
            // ViewPager clamps the index, so stepping past either end keeps the current page.
            pager.currentItem = pager.currentItem + 1
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        requireView().findViewById<TextView>(R.id.preTv).setOnClickListener {
            val pager = requireView().findViewById<NoScrollViewPager>(R.id.podViewPager)
            pager.currentItem = pager.currentItem - 1
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        // Next is shown only when there is more than one page. Previous always starts hidden
        // because page 0 is selected first.
        if (urlList.size>1){
            requireView().findViewById<TextView>(R.id.nextTv).visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.nextTv).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.preTv).visibility = View.GONE

        requireView().findViewById<ImageView>(R.id.backIv).setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }
        requireView().findViewById<NoScrollViewPager>(R.id.podViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // e.g. with 3 pages, position 0 hides previous and position 2 hides next, while
            // position 1 shows both and sets the title to "(2/3)".
            override fun onPageSelected(position: Int) {
                if (position==0){
                    requireView()!!.findViewById<TextView>(R.id.preTv).visibility = View.GONE
                }else{
                    requireView()!!.findViewById<TextView>(R.id.preTv).visibility = View.VISIBLE
                }
                if (position == urlList.size-1){
                    requireView()!!.findViewById<TextView>(R.id.nextTv).visibility = View.GONE
                }else{
                    requireView()!!.findViewById<TextView>(R.id.nextTv).visibility = View.VISIBLE
                }

                requireView()!!.findViewById<TextView>(R.id.titleTv).text = getString(R.string.pod) + "（${position+1}/${urlList.size}）"
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
