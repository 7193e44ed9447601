/*
 * Shows an album's images as swipeable full-screen pages, with a horizontal strip of thumbnails
 * for the images chosen so far, and lets the user add or remove the current page's image from that
 * chosen set. Pages come from imageList and thumbnails from chosenList; items in the two lists are
 * matched by image_id, not by identity. Swiping sets currentPosition, which the selector button,
 * the focus highlight in the strip and the commit button's state all read. The chosen list goes
 * out through confirmCallback on commit, or through popCallback when the fragment is closed.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.evrario.lib.nxdesignx.imguploader.BaseFragment
import com.evrario.lib.nxdesignx.imguploader.dpToPx
import com.evrario.lib.nxdesignx.imguploader.view.SmallPicView
import app.toast.ToastFacade
import com.evrario.lib.nxdesignx.imguploader.R
import kotlinx.android.synthetic.main.fragment_album_picture_horizontal_list.*

class AlbumPictureHListFragment : BaseFragment() {

    companion object {
        /**
         * Values go into arguments under the keys that onViewCreated reads back, while the two
         * callbacks are set directly on the new instance's fields.
         */
        fun newInstance(
            curPosition: Int,
            curPhotosList: ArrayList<AlbumImageThumbnailModel>,
            chosenList: ArrayList<AlbumImageThumbnailModel>,
            maxCount: Int,
            minCount: Int,
            themeColor: Int,
            statusBarHeight: Int,
            popCallback: ((List<AlbumImageThumbnailModel>) -> Unit)?,
            confirmCallback: ((List<AlbumImageThumbnailModel>) -> Unit)?
        ) = AlbumPictureHListFragment().apply {
            arguments = Bundle().apply {
                putInt("cur_image_position", curPosition)
                putSerializable("image_list", curPhotosList)
                putSerializable("chosen_list", chosenList)
                putInt("theme_color", themeColor)
                putInt("status_bar_height", statusBarHeight)
                putInt("max", maxCount)
                putInt("min", minCount)
            }
            this.popCallback = popCallback
            this.confirmCallback = confirmCallback
        }
    }

    // Both callbacks receive the live chosenList: popCallback from pop() and confirmCallback from
    // the commit button.
    private var popCallback: ((List<AlbumImageThumbnailModel>) -> Unit)? = null
    private var confirmCallback: ((List<AlbumImageThumbnailModel>) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_album_picture_horizontal_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private var themeColor = 0

    // Index into imageList of the page on screen, written by onPageSelected and used by the
    // selector button.
    private var currentPosition = 0

    // imageList holds every page in order; chosenList is the selected subset in the order of
    // selection and backs the thumbnail strip.
    private lateinit var imageList: ArrayList<AlbumImageThumbnailModel>
    private lateinit var chosenList: ArrayList<AlbumImageThumbnailModel>

    private var statusBarHeight = 0

    private var maxCount = 0

    // With an empty image list this returns before any view is wired, so the buttons and pager
    // stay inert.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        @Suppress("UNCHECKED_CAST")
        imageList = (arguments?.getSerializable("image_list") as? ArrayList<AlbumImageThumbnailModel>) ?: arrayListOf()
        if (imageList.isEmpty()) {
            return
        }
        val initPosition = arguments?.getInt("cur_image_position") ?: 0
        @Suppress("UNCHECKED_CAST")
        chosenList =
            (arguments?.getSerializable("chosen_list") as? ArrayList<AlbumImageThumbnailModel>) ?: arrayListOf()
        themeColor = arguments?.getInt("theme_color") ?: 0
        statusBarHeight = arguments?.getInt("status_bar_height") ?: 0
        // maxCount falls back to 1 when the key is absent.
        maxCount = arguments?.getInt("max", 1) ?: 1
        arguments?.getInt("min", 1) ?: 1
        // 控制上下弹出栏的高度
        clTopPan.setPadding(0, statusBarHeight, 0, 0)
        thumbnailRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The strip's items are chosenList entries, so positions here are chosenList indices, not
        // page indices.
        thumbnailRv.adapter = object : RecyclerView.Adapter<ImageViewHolder>() {
            override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
                holder.bind(chosenList[position])
                holder.itemView.setOnClickListener {
                    onThumbnailClick(position, it)
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
                return ImageViewHolder(createThumbnailView(parent.context))
            }

            override fun getItemCount() = chosenList.size

            fun onThumbnailClick(position: Int, view: View?) {
                view as SmallPicView
                // Maps the chosen item back to its page by image_id; e.g. images [A,B,C] with
                // chosen [C,A], tapping thumbnail 0 jumps to page 2.
                albumViewPager.currentItem = getImageListIndex(chosenList[position])
            }
        }
        thumbnailRv.post {
            // 等缩略图列表布局完成后再初始化 ViewPager
            setupPager(initPosition)
        }
        commitBtnTv.setOnClickListener {
            confirmCallback?.invoke(chosenList)
        }
        closeIv.setOnClickListener {
            pop()
        }
        // A selected selector removes the current image. Otherwise it adds the image unless
        // maxCount is already reached, in which case only a warning is shown. The commit button is
        // refreshed in every case.
        selectorIv.setOnClickListener {
            if (selectorIv.isSelected) {
                removeFromChosen(currentPosition)
                setSelectorSelected(false)
            } else if (chosenList.size >= maxCount) {
                ToastFacade.showWarning("${getString(R.string.max_select)}${maxCount}${getString(R.string.photos)}")
            } else {
                addToChosen(currentPosition)
                setSelectorSelected(true)
            }
            updateCommitButton()
        }
    }

    // The newly added image becomes the only focused thumbnail, appended at the end of the strip.
    private fun addToChosen(position: Int) {
        chosenList.forEach {
            it.isFocus = false
        }
        imageList[position].isFocus = true
        this.chosenList.add(this.imageList[position])
        thumbnailRv.adapter?.notifyDataSetChanged()
    }

    private fun removeFromChosen(position: Int) {
        // Relies on the current image being in chosenList. Otherwise getChosenIndex returns -1 and
        // removeAt throws. The caller only reaches this when the selector is selected, which
        // onPageSelected sets from that same index.
        this.chosenList.removeAt(getChosenIndex(this.imageList[position]))
        thumbnailRv.adapter?.notifyDataSetChanged()
    }

    // Returns -1 when no chosen item has this image_id; callers treat -1 as "not chosen".
    private fun getChosenIndex(item: AlbumImageThumbnailModel) = this.chosenList.indexOfFirst { it.image_id == item.image_id }

    private fun getImageListIndex(item: AlbumImageThumbnailModel) = this.imageList.indexOfFirst { it.image_id == item.image_id }

    private fun setupPager(initPosition: Int) {
        val pagerAdapter = ImagePagerAdapter(childFragmentManager).apply {
            // Each tap on a page flips the top and bottom panels between visible and invisible.
            setTapListener {
                clTopPan.visibility = if (clTopPan.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
                clBottomPan.visibility = if (clBottomPan.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
            }
        }
        albumViewPager.adapter = pagerAdapter
        albumViewPager.apply {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Syncs the selector, the thumbnail focus and the commit button to the new page;
                // e.g. landing on an image that is chosenList[1] selects the selector and
                // highlights thumbnail 1.
                override fun onPageSelected(position: Int) {
                    currentPosition = position
                    val currentItem = imageList[position]
                    val index = getChosenIndex(currentItem)
                    setSelectorSelected(index != -1)
                    updateFocus(index)
                    updateCommitButton()
                }
            })
        }
        albumViewPager.currentItem = initPosition
        // 第 0 页不会触发 onPageSelected，需要手动刷新状态
        if (initPosition == 0) {
            // Repeats the onPageSelected steps for the initial page.
            val curImageIndex = getChosenIndex(imageList[initPosition])
            setSelectorSelected(curImageIndex != -1)
            updateFocus(curImageIndex)
            updateCommitButton()
        }
    }

    // Builds one AlbumImageFragment per imageList entry, each sharing the panel-toggle tap
    // listener. setupPager sets the listener before the adapter is attached, so pages get it when
    // created.
    inner class ImagePagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        private var tapListener: (() -> Unit)? = null

        fun setTapListener(listener: () -> Unit) {
            tapListener = listener
        }

        override fun getCount() = imageList.size

        override fun getItem(position: Int): Fragment {
            return AlbumImageFragment.newInstance(imageList[position], tapListener)
        }

    }

    inner class ImageViewHolder(itemView: SmallPicView) : RecyclerView.ViewHolder(itemView) {
        fun bind(albumImageThumbnailModel: AlbumImageThumbnailModel) {
            // Loads the thumbnail bitmap from the item's uri; the highlight mirrors isFocus, which
            // addToChosen and updateFocus maintain.
            Glide.with(this@AlbumPictureHListFragment).asBitmap().load(albumImageThumbnailModel.uri)
                .into(itemView as SmallPicView)
            (itemView as SmallPicView).updateSelected(albumImageThumbnailModel.isFocus)
        }
    }

    // A 50dp square thumbnail with 5dp margins on each side, tinted with the theme colour given to
    // SmallPicView.
    private fun createThumbnailView(context: Context) = SmallPicView(context, themeColor).apply {
        layoutParams = LinearLayout.LayoutParams(context.dpToPx(50f), context.dpToPx(50f)).apply {
            marginStart = context.dpToPx(5f)
            marginEnd = context.dpToPx(5f)
        }
        scaleType = ImageView.ScaleType.CENTER_CROP
        isLongClickable = true
    }

    override fun pop() {
        // The callback runs before super.pop(), so it sees the final chosen list.
        popCallback?.invoke(chosenList)
        super.pop()
    }

    private fun setSelectorSelected(isSelected: Boolean) {
        selectorIv.isSelected = isSelected
    }

    // index is a chosenList position. -1 clears all focus, and any other value leaves exactly that
    // thumbnail focused.
    private fun updateFocus(index: Int) {
        chosenList.forEach {
            it.isFocus = false
        }
        if (index != -1) {
            chosenList[index].isFocus = true
        }
        thumbnailRv.adapter?.notifyDataSetChanged()
    }

    private fun updateCommitButton() {
        // Enabled only for 1 to maxCount chosen items; e.g. 2 of 9 shows the count "（2/9）", while
        // 0 dims the button to half alpha and drops the count.
        if (chosenList.size in 1..maxCount) {
            commitBtnTv.isEnabled = true
            commitBtnTv.alpha = 1.0f
            commitBtnTv.text =
                "${getString(R.string.confirm)}（${chosenList.size}/${maxCount}）"
        } else {
            commitBtnTv.isEnabled = false
            commitBtnTv.alpha = 0.5f
            commitBtnTv.text =
                "${getString(R.string.confirm)}"
        }
    }
}
