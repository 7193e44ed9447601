/*
 * Shows album images one per page in a ViewPager so the user can add each one to a chosen set or
 * remove it, with a horizontal strip of chosen thumbnails and a confirm button. newInstance packs
 * the image list, chosen list, start position, limits and layout values into the arguments.
 * onViewCreated reads them back, wires the thumbnail RecyclerView, and then, in a posted task,
 * sets up the pager. Page changes and selector taps keep chosenList, each model's isFocus flag,
 * the selector icon and the commit button in step. The two listeners receive chosenList on commit
 * or on pop.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import com.evrario.lib.nxdesignx.imguploader.R
import com.evrario.lib.nxdesignx.imguploader.StackFragment
import com.evrario.lib.nxdesignx.imguploader.view.SmallPicView
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import app.toast.ToastFacade

class HorizontalAlbumPictureFragment: StackFragment() {
    /**
     * Called from pop with chosenList before the fragment is popped; it lives only in this field
     * and is never put in the arguments bundle.
     */
    private var popListener: ((List<AlbumImageThumbnailModel>) -> Unit)? = null
    private var commitListener: ((List<AlbumImageThumbnailModel>) -> Unit)? = null

    /**
     * Chosen images in the order they were added; assigned in onViewCreated only after imageList
     * is found non-empty, and read directly by the strip adapter.
     */
    private lateinit var chosenList: ArrayList<AlbumImageThumbnailModel>
    /**
     * Every image in the pager; page positions are indexes into this list.
     */
    private lateinit var imageList: ArrayList<AlbumImageThumbnailModel>
    private var themeColor = 0
    /**
     * Index in imageList of the last selected page; the selector toggle adds or removes this
     * image.
     */
    private var currentPosition = 0
    private var statusBarHeight =0
    /**
     * Upper limit on chosen images; taken from the "max" argument, which defaults to 1.
     */
    private var maxCount = 0
    private var minCount = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_album_picture_horizontal_list, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Linear search that compares image_id, not object identity, so a model in chosenList still
     * finds its page; returns the first match or -1.
     */
    private fun indexInImageList(model: AlbumImageThumbnailModel): Int {
        imageList.forEachIndexed { i, photoModel ->
            if (photoModel.image_id == model.image_id) {
                return i
            }
        }
        return -1
    }

    /**
     * Same image_id search over chosenList; -1 means the image is not chosen.
     */
    private fun indexInChosenList(model: AlbumImageThumbnailModel): Int {
        chosenList.forEachIndexed { i, photoModel ->
            if (photoModel.image_id == model.image_id) {
                return i
            }
        }
        return -1
    }

    /**
     * The icon's selected state both draws chosen/unchosen and tells the selector click listener
     * whether to add or remove.
     */
    private fun updateSelectorView(isFavorite: Boolean) {
        requireView().findViewById<ImageView>(R.id.selectorIv).isSelected = isFavorite
    }

    /**
     * Clears focus on every chosen item and then focuses the one at index; -1, used when the shown
     * page is not chosen, leaves none focused. The whole strip is rebound so old focus marks
     * disappear.
     */
    private fun highlightChosen(index: Int) {
        chosenList.forEach {
            it.isFocus = false
        }
        if(index != -1)
            chosenList[index].isFocus = true

        requireView().findViewById<RecyclerView>(R.id.thumbnailRv).adapter?.notifyDataSetChanged()
    }

    /**
     * Appends imageList[index] to the end of chosenList as the only focused item; the caller has
     * already checked maxCount and that the image is not yet chosen.
     */
    private fun selectItem(index: Int) {
        chosenList.forEach {
            it.isFocus = false
        }
        imageList[index].isFocus = true
        chosenList.add(imageList[index])
        requireView().findViewById<RecyclerView>(R.id.thumbnailRv).adapter?.notifyDataSetChanged()
    }

    /**
     * Precondition: the image must be in chosenList, which the caller infers from the selector
     * icon being selected; removeAt is given the index found by image_id.
     */
    private fun deselectItem(index: Int) {
        val chosenIndex = indexInChosenList(imageList[index])
        chosenList.removeAt(chosenIndex)
        requireView().findViewById<RecyclerView>(R.id.thumbnailRv).adapter?.notifyDataSetChanged()
    }

    /**
     * Example: min 2, max 5 and 3 chosen gives an enabled button reading confirm（3/5）; 1 chosen
     * gives a disabled button at half alpha with the plain label.
     */
    private fun updateCommitButton() {
        val commitBtn = requireView().findViewById<TextView>(R.id.commitBtnTv)
        // Disabled when fewer than minCount (at least 1) or more than maxCount are chosen.
        if (maxOf(1, minCount) > chosenList.size || maxCount < chosenList.size) {
            commitBtn.isEnabled = false
            commitBtn.alpha = 0.5f
            commitBtn.text = getString( R.string.confirm)
        } else {
            commitBtn.isEnabled = true
            commitBtn.alpha = 1f
            commitBtn.text = "${getString( R.string.confirm)}（${chosenList.size}/${maxCount}）"
        }
    }

    /**
     * Builds a 50dp square, centre-cropped thumbnail with 5dp margins on each side and passes
     * themeColor to SmallPicView.
     */
    private fun createThumbnailView(context: Context): SmallPicView {
        return SmallPicView(context, themeColor).apply {
            layoutParams = LinearLayout.LayoutParams(
                ImageUtils.dpToPx(context, 50f),
                ImageUtils.dpToPx(context, 50f)).apply {
                marginStart = ImageUtils.dpToPx(context, 5f)
                marginEnd = ImageUtils.dpToPx(context, 5f)
            }
            scaleType = ImageView.ScaleType.CENTER_CROP
            isLongClickable = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val photosData = arguments?.getSerializable("image_list")
        // Any ArrayList in the bundle is cast unchecked to the model type; anything else becomes
        // an empty list.
        this.imageList = if(photosData is ArrayList<*>) photosData as ArrayList<AlbumImageThumbnailModel> else arrayListOf()

        // With no images the method returns here, so chosenList, the strip, the pager and every
        // click listener are left unset.
        if (this.imageList.isEmpty()) return

        val initPhotoIndex = arguments?.getInt("cur_image_position") ?: 0
        val chosenListData = arguments?.getSerializable("chosen_list")
        this.chosenList = if(chosenListData is ArrayList<*>) chosenListData as ArrayList<AlbumImageThumbnailModel> else arrayListOf()
        themeColor = arguments?.getInt("theme_color") ?: 0
        statusBarHeight = arguments?.getInt("status_bar_height") ?: 0
        // Both limits default to 1 when the key is absent.
        maxCount = arguments?.getInt("max", 1) ?: 1
        minCount = arguments?.getInt("min", 1) ?: 1

        // Pads the top panel by the status bar height so its content sits below the status bar.
        requireView().findViewById<ConstraintLayout>(R.id.clTopPan).setPadding(0,statusBarHeight,0,0)
        requireView().findViewById<RecyclerView>(R.id.thumbnailRv).run {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = object : RecyclerView.Adapter<ThumbnailViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder =  ThumbnailViewHolder(
                    createThumbnailView(parent.context)
                )

                // The strip lists only chosen images, in chosen order.
                override fun getItemCount(): Int = chosenList.size

                override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
                    val model = chosenList[position]
                    holder.bindModel(model)
                    // Tapping a thumbnail jumps the pager to that image's page, found by image_id;
                    // onPageSelected then moves the focus.
                    holder.itemView.setOnClickListener {
                        it as SmallPicView
                        view.findViewById<ViewPager>(R.id.albumViewPager).setCurrentItem(indexInImageList(
                            chosenList[position]
                        ))
                        UatuViewTrackingManager.trackViewOnClick(it)
                    }
                }
            }
        }

        // Pager setup is posted to the strip's message queue, so it runs after onViewCreated has
        // returned.
        requireView().findViewById<RecyclerView>(R.id.thumbnailRv).post {
            requireView().findViewById<ViewPager>(R.id.albumViewPager).run {
                adapter = AlbumPagerAdapter(childFragmentManager).apply {
                    // A tap on an image page toggles the top and bottom panels independently
                    // between visible and invisible.
                    setClickAction {
                        if (requireView().findViewById<ConstraintLayout>(R.id.clTopPan).visibility == View.VISIBLE) {
                            requireView().findViewById<ConstraintLayout>(R.id.clTopPan).visibility = View.INVISIBLE
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.clTopPan).visibility = View.VISIBLE
                        }
                        if (requireView().findViewById<ConstraintLayout>(R.id.clBottomPan).visibility == View.VISIBLE) {
                            requireView().findViewById<ConstraintLayout>(R.id.clBottomPan).visibility = View.INVISIBLE
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.clBottomPan).visibility = View.VISIBLE
                        }
                    }
                }

                addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                    // Every page change refreshes the selector icon, the strip focus and the
                    // commit button for the newly shown image.
                    override fun onPageSelected(position: Int) {
                        currentPosition = position
                        val photoModel = imageList[position]
                        val chosenIndex = indexInChosenList(photoModel)
                        updateSelectorView(chosenIndex != -1)
                        highlightChosen(chosenIndex)
                        updateCommitButton()
                    }
                    override fun onPageScrollStateChanged(state: Int) {}
                })
                setCurrentItem(initPhotoIndex)

                // A new pager already sits at item 0, so setCurrentItem(0) fires no page-selected
                // callback, and the same refresh is done here by hand.
                if (initPhotoIndex == 0) {
                    val photoModel = imageList[initPhotoIndex]
                    val chosenIndex = indexInChosenList(photoModel)
                    updateSelectorView(chosenIndex != -1)
                    highlightChosen(chosenIndex)
                    updateCommitButton()
                }
            }
        }

        // Passes chosenList to commitListener; the fragment does not pop itself here.
        requireView().findViewById<TextView>(R.id.commitBtnTv).setOnClickListener {
            commitListener?.invoke(chosenList)
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        requireView().findViewById<ImageView>(R.id.closeIv).setOnClickListener {
            pop()
            UatuViewTrackingManager.trackViewOnClick(it)
        }

        // Toggles the current page's image in or out of chosenList; adding is refused once
        // maxCount is reached.
        requireView().findViewById<ImageView>(R.id.selectorIv).setOnClickListener {
            val imageView =  requireView().findViewById<ImageView>(R.id.selectorIv)
               if (imageView.isSelected) {
                deselectItem(currentPosition)
                imageView.isSelected = false
            } else {
                // Example: with maxCount 3 and 3 already chosen, a warning toast appears and
                // nothing is added.
                if (chosenList.size < maxCount) {
                    selectItem(currentPosition)
                    imageView.isSelected = true
                } else {
                   ToastFacade.showWarning("${getString(R.string.max_select)}$maxCount${getString(R.string.photos)}")
                }
            }
            updateCommitButton()
               UatuViewTrackingManager.trackViewOnClick(it)
        }
    }


    /**
     * Reports the current chosenList to popListener before StackFragment pops this fragment.
     */
    override fun pop() {
        popListener?.invoke(chosenList)
        super.pop()
    }

    /**
     * Loads the model's uri into the SmallPicView with Glide bound to this fragment and sets the
     * item's selected look from isFocus.
     */
    inner class ThumbnailViewHolder(itemView: SmallPicView): RecyclerView.ViewHolder(itemView) {
        fun bindModel(albumImageThumbnailModel: AlbumImageThumbnailModel) {
            Glide.with(this@HorizontalAlbumPictureFragment).asBitmap().load(albumImageThumbnailModel.uri)
                .into(itemView as SmallPicView)
            (itemView as SmallPicView).updateSelected(albumImageThumbnailModel.isFocus)
        }
    }

    /**
     * Creates one AlbumImageFragment per page, passing clickAction at creation time.
     * setClickAction runs inside apply, before the adapter is assigned, so every page receives the
     * action.
     */
    inner class AlbumPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
        private var clickAction: (()->Unit)? = null

        override fun getCount(): Int = imageList.size
        override fun getItem(position: Int): Fragment = AlbumImageFragment.newInstance(imageList[position], clickAction)
        fun setClickAction(function: (() -> Unit)?) {
            clickAction = function
        }
    }

    companion object {
        /**
         * Puts every value except the listeners into the arguments bundle; the two listeners are
         * set directly on the fragment's fields.
         */
        fun newInstance(
            curPosition: Int,
            curPhotosList: ArrayList<AlbumImageThumbnailModel>,
            chosenList:ArrayList<AlbumImageThumbnailModel>,
            maxCount: Int,
            minCount: Int,
            themeColor: Int,
            statusBarHeight:Int,
            popListener: ((List<AlbumImageThumbnailModel>) -> Unit)?,
            commitListener: ((List<AlbumImageThumbnailModel>) -> Unit)?
        ): HorizontalAlbumPictureFragment {
            val fragment = HorizontalAlbumPictureFragment()
            fragment.arguments = Bundle().apply {
                putInt("cur_image_position", curPosition)
                putSerializable("image_list", curPhotosList)
                putSerializable("chosen_list", chosenList)
                putInt("theme_color", themeColor)
                putInt("status_bar_height", statusBarHeight)
                putInt("max", maxCount)
                putInt("min", minCount)
            }
            fragment.popListener = popListener
            fragment.commitListener = commitListener
            return fragment
        }
    }
}
