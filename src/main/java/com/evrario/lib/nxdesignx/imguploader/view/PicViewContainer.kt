/*
 * Shows picked pictures as a grid of PicView children, with a PlaceHolderView "+" button kept at
 * child index 0 while fewer than maxCount pictures are held. newInstance sets up the style, the
 * click delegates, the add and remove callbacks and an inner PicContainerManager. That manager
 * keeps the PicView list and an UploadManager, and it routes upload progress and finish events
 * back to the matching PicView. addPicViews and deletePicView change both the child views and that
 * list, then check capacity again to show or hide the placeholder. onMeasure must run before
 * onLayout, because it computes columnCount and horizontalSpacing, which onLayout reads to place
 * each child by its index.
 */
package com.evrario.lib.nxdesignx.imguploader.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.lib.nxdesignx.imguploader.PicView
import com.evrario.lib.nxdesignx.imguploader.PicView.PicStatus
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.SealedUri
import com.evrario.lib.nxdesignx.imguploader.UploadManager
import com.evrario.lib.nxdesignx.imguploader.dpToPx

/**
 * mClazz, mUploadUrl and mUploadName are only passed on to the UploadManager built inside
 * PicContainerManager.
 */
class PicViewContainer private constructor(val mContext: Context, val mUploadUrl: String, val mUploadName: String, val mClazz: Class<out UrlModel>) :
    ViewGroup(mContext) {
    companion object {
        /**
         * Builds the container and sets every lateinit field before returning, so the lateinit
         * fields are ready before any click, layout or add call can reach them.
         */
        fun newInstance(
            context: Context,
            type: PicViewStyle,
            delegateOnPlaceholderClick: () -> Unit,
            delegateOnPreviewClick: (SealedUri, Int) -> Unit,
            maxCount: Int,
            uploadurl: String,
            uploadname: String,
            clazz: Class<out UrlModel>,
            extraParams: HashMap<String, String>?,
            // 1 Added Event
            onPicAdded: ((SealedUri) -> Unit)?,
            // 2 Removed Event
            onPicRemoved: ((SealedUri) -> Unit)?
        ) = PicViewContainer(context, uploadurl, uploadname, clazz).apply {
            // 1 初始化样式，上传图片规格
            mType = type
            // 2 初始化上传管理器
            mPicContainerManager = PicContainerManager(context, extraParams)
            // 3 初始化“+”按钮点击代理
            this.mDelegateOnPlaceholderClick = delegateOnPlaceholderClick
            // 4 初始化“+” PlaceHolderView
            mPlaceHolderView = PlaceHolderView.create(mContext, mType, {
                // The lambda reads the field when the button is clicked, so it calls whatever
                // delegate mDelegateOnPlaceholderClick holds at that moment.
                this.mDelegateOnPlaceholderClick()
            })
            // 5 初始化“点击预览图片”代理
            this.mDelegateOnPreviewCLick = delegateOnPreviewClick
            // 6 初始化添加、删除回调
            this.onPicAddedCallback = onPicAdded
            this.onPicRemovedCallback = onPicRemoved
            // 7 设置最大上传数量
            this.maxCount = maxCount
            // With a maxCount of zero or less no placeholder is added, and hasCapacity is false
            // for every count, so the button never appears.
            if (maxCount > 0) {
                ensurePlaceHolder()
            }
        }
    }

    /**
     * Compared with the manager's list size, which counts pictures only and never the placeholder.
     */
    private var maxCount = 1
    private var onPicAddedCallback: ((SealedUri) -> Unit)? = null
    private var onPicRemovedCallback: ((SealedUri) -> Unit)? = null
    private lateinit var mDelegateOnPreviewCLick: (SealedUri, Int) -> Unit
    private lateinit var mDelegateOnPlaceholderClick: () -> Unit
    private lateinit var mPlaceHolderView: PlaceHolderView
    /**
     * Set in onMeasure only when the container has children, and read by onLayout to place each
     * child.
     */
    private var contentWidth = 0
    private var columnCount = 0
    private var horizontalSpacing = 0

    /**
     * getChildAt(0) returns null for an empty container, which also fails the type check, so the
     * placeholder is added. Because it always goes to index 0, it takes the first grid cell.
     */
    private fun ensurePlaceHolder() {
        if (getChildAt(0) !is PlaceHolderView)
            addView(mPlaceHolderView, 0)
    }

//    上传图片视图的样式，上传按钮尺寸
    private lateinit var mType: PicViewStyle

    // 上传管理器
    private lateinit var mPicContainerManager: PicContainerManager

    // PicViewContainer里面管理的图片视图都加入到PicContainerManager中
    inner class PicContainerManager(context: Context, extraParams: HashMap<String, String>?) {

        init {
            DebugLog.debug("PicContainerManager", extraParams?.size.toString())
        }

        /**
         * Holds views in the order they were added, without the placeholder, so an index here is a
         * picture's position for preview.
         */
        private val picViews = ArrayList<PicView>()
        private var extraParams: HashMap<String, String>? = extraParams

        /**
         * Each callback finds the PicView by equal uploadableData and takes the first match. If
         * that view was already deleted, the event is dropped. The finish callback passes a null
         * url when urlModel is null.
         */
        private val uploadManager: UploadManager<out UrlModel> = UploadManager(mClazz, mUploadUrl, mUploadName, { uploadData ->
            picViews.firstOrNull { it.uploadableData == uploadData }?.run {
                updateProgress(uploadData.progress)
            }
        }, { uploadData, urlModel ->
            picViews.firstOrNull { it.uploadableData == uploadData }?.run {
                onUploadFinished(urlModel?.url)
            }
        }, extraParams)

        /**
         * Cancels the running uploads but keeps every PicView in the list and on screen.
         */
        fun clear() {
            uploadManager.cancelAll()
        }

        /**
         * Returns the live list, so callers that change it also change what hasCapacity and the
         * counts see.
         */
        fun getPicViewList2(): ArrayList<PicView> {
            return picViews
        }

        fun hasCapacity() = picViews.size < maxCount

        fun cancelUpload(picview: PicView) {
            uploadManager.cancelUpload(picview.uploadableData)
        }

        fun startUpload(picview: PicView) {
            uploadManager.upload(picview.uploadableData)
        }

        fun addPicView(picView: PicView) {
            picViews.add(picView)
        }

        fun removePicView(picView: PicView) {
            picViews.remove(picView)
        }

    }

    // Delete view
    private var onDeleteClickListener: (PicView) -> Unit = { picview ->
        if (picview.status == PicStatus.UPLOADING) {
            // Only an uploading view has a request to cancel. The view itself is deleted whatever
            // its status.
            mPicContainerManager.cancelUpload(picview)
        }
        deletePicView(picview)
    }

    /**
     * The index counts pictures only. A picture at child index 1, right after the placeholder, is
     * reported as 0.
     */
    private var onPreviewClickListener: (PicView) -> Unit = { picview ->
        // 取最后一个匹配项的下标，未找到时为0
        var index = 0
        mPicContainerManager.getPicViewList2().forEachIndexed { i, view ->
            if (view == picview) {
                index = i
            }
        }
        val data = picview.data
        mDelegateOnPreviewCLick(data, index)
    }

    private var onStartUploadListener: (PicView) -> Unit = { picview ->
        mPicContainerManager.startUpload(picview)
    }

    /**
     * An empty list returns at once, so the placeholder stays where it is.
     */
    fun addPicViews(picviewList: List<PicView>) {
        if (picviewList.isEmpty()) {
            return
        }
        // Removed first so the new pictures follow the other pictures, and then put back at index
        // 0 only if room is left.
        removeView(mPlaceHolderView)
        picviewList.forEach {
            addView(it)
            it.run {
                delegateOnDeleteClick = onDeleteClickListener
                delegateOnPreviewClick = onPreviewClickListener
                mPicContainerManager.addPicView(this)
                // Only WAITING views get the start delegate, which hands the view's uploadableData
                // to the UploadManager. Views in any other status are added without starting an
                // upload.
                if (this.status == PicStatus.WAITING) {
                    delegateOnStart = onStartUploadListener
                    startUpload()
                }
                onPicAddedCallback?.invoke(data)
            }
        }
        // The list is not cut to maxCount. This check only decides whether the "+" button comes
        // back.
        if (mPicContainerManager.hasCapacity()) {
            ensurePlaceHolder()
        }
    }

    /**
     * Pictures get the view size and the placeholder gets the pic size. With the EXACTLY specs
     * from onMeasure, each child is measured at exactly its style size in pixels. Children of
     * other types are not measured.
     */
    override fun measureChild(child: View, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        when (child) {
            is PicView -> child.measure(
                getChildMeasureSpec(
                    parentWidthMeasureSpec,
                    0,
                    mContext.dpToPx(mType.viewWidthDp)
                ),
                getChildMeasureSpec(
                    parentHeightMeasureSpec,
                    0,
                    mContext.dpToPx(mType.viewHeightDp)
                )
            )
            is PlaceHolderView -> child.measure(
                getChildMeasureSpec(
                    parentWidthMeasureSpec,
                    0,
                    mContext.dpToPx(mType.picWidthDp)
                ), // + 添加图片按钮尺寸
                getChildMeasureSpec(
                    parentHeightMeasureSpec,
                    0,
                    mContext.dpToPx(mType.picHeightDp)
                )
            )
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Rows advance by the view height plus 10dp, and columns by the view width plus
        // horizontalSpacing. With 3 columns, child 4 lands in row 1, column 1.
        val columnWidth = mContext.dpToPx(mType.viewHeightDp)
        val columnHeight = mContext.dpToPx(mType.viewWidthDp)
        val dividerSpace = mContext.dpToPx(10f) // 视图之间间距
        if (childCount > 0) {
            (0 until childCount).forEach { idx ->
                val child = getChildAt(idx)
                // 上下间距，行数和列数通过paddingTop和paddingLeft去匹配
                // Unusual样式下的PlaceHolderView纵向偏移一定的距离
                val top = paddingTop + idx / columnCount * (columnWidth + dividerSpace) +
                        if (mType is PicViewStyle.Unusual &&
                            child is PlaceHolderView
                        ) mContext.dpToPx(PicViewStyle.Unusual.placeholderTopMarginDp())
                        else 0
                // idx % columnCount divides by the value onMeasure stored, which is at least 1
                // whenever there are children.
                val left = paddingLeft + (idx % columnCount) * (columnHeight + horizontalSpacing)
                child.layout(
                    left,
                    top,
                    left + child.measuredWidth,
                    top + child.measuredHeight
                )
            }
        }
    }

    /**
     * Counts pictures whose status is UPLOADING right now, scanning the list on each read.
     */
    val uploadingCount: Int
        get() = mPicContainerManager.getPicViewList2().filter { it.status == PicStatus.UPLOADING }.size

    val picViewList: ArrayList<PicView>
        get() = mPicContainerManager.getPicViewList2()

    val picViewCount: Int
        get() = mPicContainerManager.getPicViewList2().size

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = mContext.dpToPx(mType.viewHeightDp)
        val width = mContext.dpToPx(mType.viewWidthDp)
        val divideSpace = mContext.dpToPx(10f)

        if (childCount > 0) {
            val mode = MeasureSpec.getMode(widthMeasureSpec)
            val size = MeasureSpec.getSize(widthMeasureSpec)
            val modeHeight = MeasureSpec.getSize(heightMeasureSpec)
            contentWidth = size - paddingLeft - paddingRight
            // 上传图片的列数
            columnCount = contentWidth / width
            // A width narrower than one picture still gives one column, so the divisions in layout
            // never use zero.
            if (columnCount == 0) {
                columnCount = 1
            }

            // Spreads the leftover width between columns. For example, contentWidth 1000 and width
            // 300 give 3 columns and (1000-900)/2 = 50 px.
            horizontalSpacing = if (columnCount > 1) {
                (contentWidth - width * columnCount) / (columnCount - 1)
            } else 0

            // 通过重写的measureChild测量子视图
            measureChildren(
                MeasureSpec.makeMeasureSpec(
                    width,
                    MeasureSpec.EXACTLY
                ),
                MeasureSpec.makeMeasureSpec(
                    height,
                    MeasureSpec.EXACTLY
                )
            )

            // Rows are counted by rounding up. With 4 children and 3 columns there are 2 rows, so
            // the height is the padding plus 2 view heights plus 1 gap of 10dp. The placeholder
            // counts as a child here.
            if (layoutParams.height == LayoutParams.WRAP_CONTENT && childCount > 0) {
                setMeasuredDimension(
                    size,
                    (0 + paddingTop + paddingBottom +
                            (childCount + columnCount - 1) / columnCount * height +
                            ((childCount + columnCount - 1) / columnCount - 1) * divideSpace
                            )
                )
                return
            }
        }
        // Used for an empty container or a height that is not wrap_content. In that case the grid
        // size is not used to set the height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun clearUploads() {
        mPicContainerManager.clear()
    }

    /**
     * The picture is removed from the list before the capacity check, so the freed slot is
     * counted.
     */
    fun deletePicView(picView: PicView) {
        mPicContainerManager.removePicView(picView)
        removeView(picView)
        // After a removal the "+" button returns at index 0 if the count is below maxCount.
        if (mPicContainerManager.hasCapacity()) {
            ensurePlaceHolder()
        }
        // Called after the view is gone, with the data of the removed picture.
        onPicRemovedCallback?.invoke(picView.data)
    }
}
