/*
 * Shows a swipeable gallery of pictures with a page counter. start() puts the picture list, the
 * start index and the type "url" into the intent. onCreate reads them back and builds one
 * PicturePreviewFragment per picture for the ViewPager's adapter. It then keeps the counter in
 * step with the selected page. An EventBean of type 401 closes the screen.
 */
package com.evrario.extmse.driver.camera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evrario.extmse.driver.R
import com.evrario.extmse.driver.base.BaseActivity
import com.evrario.extmse.driver.base.goHomeActivity
import com.evrario.extmse.driver.event.EventBean
import kotlinx.android.synthetic.main.activity_picture_preview.*
import org.greenrobot.eventbus.Subscribe

class PicturePreviewActivity : BaseActivity() {

    val picList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the system restores a killed instance, the user is sent home and the activity
        // finishes instead of rebuilding the gallery; the return skips the layout and intent
        // handling below.
        if (savedInstanceState != null) {
            //页面被系统杀死，重新启动
            goHomeActivity()
            finish()
            return
        }
        setContentView(R.layout.activity_picture_preview)
        val intent = intent
        if (intent != null) {
            // The list written by start() is copied into picList; if the extra is missing, picList
            // stays empty and the pager has no pages.
            val list = intent.getCharSequenceArrayListExtra("pic_list")
            (list as? ArrayList<String>)?.let { picList.addAll(it) }
        }
        val currentPosition = intent?.getIntExtra("current_position", 0) ?: 0
        // Missing extras fall back to the first picture and to URL loading.
        val type = intent?.getStringExtra("type") ?: "url"
        val fragmentList = listOf<Fragment>().toMutableList()
        picList.forEach {
            fragmentList.add(PicturePreviewFragment.newInstance(it, type))
        }
        vp.adapter = PreviewPagerAdapter(supportFragmentManager, fragmentList)
        vp.currentItem = currentPosition
        // The counter is one-based: index 2 of 5 pictures shows "3/5".
        tv.text = "${vp.currentItem + 1}/${picList.size}"
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tv.text = "${position + 1}/${picList.size}"
            }

        })
    }

    inner class PreviewPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {

        override fun getCount() = fragments.size

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }

    @Subscribe
    fun onReceiveMessage(message: EventBean) {
        // Type 401 closes the preview; any other type is ignored.
        when (message.type) {
            401 -> {
                finish()
            }
        }
    }

    companion object {
        /**
         * The type is always "url", so each fragment loads its entry with Glide as a string, not
         * as a File.
         */
        fun start(context: Context, picUrlList: ArrayList<String>, currentPosition: Int) {
            val intent = Intent(context, PicturePreviewActivity::class.java)
            intent.putStringArrayListExtra("pic_list", picUrlList)
            intent.putExtra("current_position", currentPosition)
            intent.putExtra("type", "url")
            context.startActivity(intent)
        }
    }
}
