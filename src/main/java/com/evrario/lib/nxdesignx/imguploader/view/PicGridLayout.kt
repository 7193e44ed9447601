/*
 * Lays out picture thumbnails and an add-more placeholder in a wrapping grid, and keeps them in
 * step with an upload queue. The companion factory builds the view, its PicContainerManager and
 * the placeholder. addPicViews and removePicView then keep three things consistent: the child
 * views, the manager's picViews list and the placeholder. Each change is reported through
 * onPicAdded or onPicRemoved. onMeasure derives the column count and horizontal gap from the
 * available width, and onLayout reuses them, so measuring must happen before layout. The manager
 * routes uploader progress and completion callbacks back to the PicView that owns the matching
 * uploadableData.
 */
package com.evrario.lib.nxdesignx.imguploader.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.evrario.lib.nxdesignx.imguploader.DebugLog
import com.evrario.lib.nxdesignx.imguploader.ImageUploader
import com.evrario.lib.nxdesignx.imguploader.ImageUtils
import com.evrario.lib.nxdesignx.imguploader.PicView
import com.evrario.lib.nxdesignx.imguploader.PicViewStyle
import com.evrario.lib.nxdesignx.imguploader.SealedUri

class PicGridLayout private constructor(
    private val context: Context,
    private val uploadUrl: String,
    private val uploadName: String,
    private val clazz: Class<out UrlModel>
) : ViewGroup(context) {

    /**
     * These getters let the inner PicContainerManager read the constructor values when it builds
     * its ImageUploader.
     */
    val mClazz get() = clazz
    val mContext get() = context
    val mUploadName get() = uploadName
    val mUploadUrl get() = uploadUrl

    private lateinit var mType: PicViewStyle
    private lateinit var mPlaceHolderView: PlaceHolderView

    /**
     * Starts at 1 and is replaced by create. It caps how many pictures may be added before the
     * placeholder is withheld.
     */
    private var maxCount: Int = 1

    /**
     * availableWidth, spacing and columnCount are written by onMeasure and read by onLayout.
     * columnCount stays 0 until a measure pass runs with at least one child.
     */
    private var availableWidth = 0
    private var spacing = 0
    private var columnCount = 0
    private lateinit var mDelegateOnPlaceholderClick: () -> Unit
    private lateinit var mDelegateOnPreviewCLick: (data: SealedUri, index: Int) -> Unit
    private var onPicAdded: ((SealedUri) -> Unit)? = null
    private var onPicRemoved: ((SealedUri) -> Unit)? = null
    private lateinit var mPicContainerManager: PicContainerManager

    /**
     * Wired onto every added PicView; removal brings the placeholder back at index 0 below maxCount.
     */
    private val deleteListener: (PicView) -> Unit = {
        if (it.status == PicView.PicStatus.UPLOADING) {
            mPicContainerManager.startUpload(it)
        }
        removePicView(it)
    }

    // Index of the last matching view, 0 when none matches
    private val previewListener: (PicView) -> Unit = {
        mDelegateOnPreviewCLick(it.data, picViewList.indexOfLast { picView -> picView == it }.coerceAtLeast(0))
    }

    private val startListener: (PicView) -> Unit = {
        mPicContainerManager.cancelUpload(it)
    }

    /**
     * Only index 0 is checked, because the placeholder is only ever inserted at index 0.
     */
    private fun addPlaceHolderIfAbsent() {
        if (getChildAt(0) is PlaceHolderView) return
        addView(mPlaceHolderView, 0)
    }

    fun startAll() {
        mPicContainerManager.startAll()
    }

    /**
     * The view leaves the manager's list before canAddMore is checked, so removing one picture at
     * the limit brings the placeholder back.
     */
    fun removePicView(picView: PicView) {
        mPicContainerManager.removePicView(picView)
        removeView(picView)
        if (mPicContainerManager.canAddMore()) {
            addPlaceHolderIfAbsent()
        }
        onPicRemoved?.invoke(picView.data)
    }

    fun addPicViews(picviewList: List<PicView>) {
        if (picviewList.isEmpty()) return
        // The placeholder is detached first so new pictures append after existing ones. It is
        // re-inserted at index 0 afterwards if room remains.
        removeView(mPlaceHolderView)
        for (picView in picviewList) {
            addView(picView)
            picView.delegateOnDeleteClick = deleteListener
            picView.delegateOnPreviewClick = previewListener
            mPicContainerManager.addPicView(picView)
            // Only WAITING views get the start listener and are told to start. Views in any other
            // status are added without it.
            if (picView.status == PicView.PicStatus.WAITING) {
                picView.delegateOnStart = startListener
                picView.startUpload()
            }
            onPicAdded?.invoke(picView.data)
        }
        if (mPicContainerManager.canAddMore()) {
            addPlaceHolderIfAbsent()
        }
    }

    val picViewCount: Int
        get() = mPicContainerManager.picViews.size

    /**
     * This returns the manager's own ArrayList rather than a copy, so changes made through it
     * change the manager's state.
     */
    val picViewList: ArrayList<PicView>
        get() = mPicContainerManager.picViews

    val uploadingCount: Int
        get() = mPicContainerManager.picViews.filter { it.status == PicView.PicStatus.UPLOADING }.size

    /**
     * PicViews get the style's view size and the placeholder gets the style's picture size. Any
     * other child type is left unmeasured.
     */
    override fun measureChild(child: View, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        when (child) {
            is PicView -> {
                child.measure(
                    getChildMeasureSpec(parentWidthMeasureSpec, 0, ImageUtils.dpToPx(context, mType.viewWidthDp.toFloat())),
                    getChildMeasureSpec(parentHeightMeasureSpec, 0, ImageUtils.dpToPx(context, mType.viewHeightDp.toFloat()))
                )
            }
            is PlaceHolderView -> {
                child.measure(
                    getChildMeasureSpec(parentWidthMeasureSpec, 0, ImageUtils.dpToPx(context, mType.picWidthDp.toFloat())),
                    getChildMeasureSpec(parentHeightMeasureSpec, 0, ImageUtils.dpToPx(context, mType.picHeightDp.toFloat()))
                )
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val viewHeight = ImageUtils.dpToPx(context, mType.viewHeightDp.toFloat())
        val viewWidth = ImageUtils.dpToPx(context, mType.viewWidthDp.toFloat())
        val spacing = ImageUtils.dpToPx(context, 10f)
        // With no children the loop is skipped, which also avoids dividing by a columnCount that
        // onMeasure never set.
        if (childCount > 0) {
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                // Rows use a fixed 10dp vertical gap, while columns use the horizontal spacing
                // computed in onMeasure.
                var curTop = paddingTop + index / columnCount * (viewHeight + spacing)
                val curLeft = paddingLeft + index % columnCount * (viewWidth + this.spacing)
                // With the Unusual style, only the placeholder is pushed down by the style's extra
                // top margin.
                if (mType is PicViewStyle.Unusual && child is PlaceHolderView) {
                    curTop += ImageUtils.dpToPx(context, PicViewStyle.Unusual.placeholderTopMarginDp().toFloat())
                }
                child.layout(curLeft, curTop, curLeft + child.measuredWidth, curTop + child.measuredHeight)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val viewHeight = ImageUtils.dpToPx(context, mType.viewHeightDp.toFloat())
        val viewWidth = ImageUtils.dpToPx(context, mType.viewWidthDp.toFloat())
        val spacing = ImageUtils.dpToPx(context, 10f)
        if (childCount > 0) {
            MeasureSpec.getMode(widthMeasureSpec).let {
                val maxWidthSize = MeasureSpec.getSize(widthMeasureSpec)
                val maxHeightSize = MeasureSpec.getSize(heightMeasureSpec)
                availableWidth = maxWidthSize - paddingLeft - paddingRight
                // For example, 1000px available and 300px cells give 3 columns. The gap is (1000 -
                // 900) / 2 = 50px. A width narrower than one cell still yields 1 column with a gap
                // of 0.
                columnCount = availableWidth / viewWidth
                if (columnCount == 0) {
                    columnCount = 1
                }
                this.spacing = if (columnCount > 1) {
                    (availableWidth - viewWidth * columnCount) / (columnCount - 1)
                } else {
                    0
                }
                // Both specs are EXACTLY the view size, so measureChild gives each child exactly
                // its own style size.
                measureChildren(
                    MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY)
                )
                // A height is computed only for WRAP_CONTENT. Any other height falls through to
                // the default ViewGroup measurement, with the full width reported.
                if (layoutParams.height == LayoutParams.WRAP_CONTENT) {
                    if (childCount > 0) {
                        var totalHeight: Int = paddingTop + paddingBottom
                        // This is a ceiling division. For example, 7 children in 3 columns give 2
                        // full rows plus one partial row, so 3 rows and 2 vertical 10dp gaps.
                        val row = childCount.let { count ->
                            if (count % columnCount == 0) {
                                count / columnCount
                            } else {
                                count / columnCount + 1
                            }
                        }
                        val rowsHeight = viewHeight * row + spacing * (row - 1)
                        totalHeight += rowsHeight
                        setMeasuredDimension(maxWidthSize, totalHeight)
                        return
                    }
                }

            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Owns the ordered list of added PicViews and the uploader. It reads maxCount and the upload
     * settings from the enclosing layout.
     */
    inner class PicContainerManager(context: Context, private var extraParams: HashMap<String, String>?) {

        private val uploadManager: ImageUploader<out UrlModel>
        val picViews = ArrayList<PicView>()

        init {
            DebugLog.log("PicContainerManager", extraParams?.size.toString())
            // Both callbacks find the first PicView whose uploadableData equals the reported item.
            // If none is found, for example because the view was already removed, the callback
            // does nothing.
            uploadManager = ImageUploader(
                    mClazz,
                    mUploadUrl,
                    mUploadName,
                    delegateOnProgressUpdated@{ uploadableData ->
                        val picView = picViews.firstOrNull { it.uploadableData == uploadableData }
                                ?: return@delegateOnProgressUpdated
                        picView.updateProgress(uploadableData.progress)
                    },
                    delegateOnUploadFinished@{ uploadableData, response ->
                        val picView = picViews.firstOrNull { it.uploadableData == uploadableData }
                                ?: return@delegateOnUploadFinished
                        // A null response passes a null url to the PicView.
                        picView.onUploadFinished(response?.url)
                    },
                    extraParams
            )
        }

        fun startAll() {
            uploadManager.cancelAll()
        }

        fun startUpload(picView: PicView) {
            uploadManager.cancelUpload(picView.uploadableData)
        }

        fun cancelUpload(picView: PicView) {
            uploadManager.upload(picView.uploadableData)
        }

        /**
         * The check is strictly less than, so with maxCount 3 the placeholder disappears once the
         * third picture is added.
         */
        fun canAddMore(): Boolean {
            return picViews.size < maxCount
        }

        fun addPicView(picView: PicView) {
            picViews.add(picView)
        }

        fun removePicView(picView: PicView) {
            picViews.remove(picView)
        }


    }

    companion object {
        fun create(
            context: Context,
            type: PicViewStyle,
            delegateOnPlaceholderClick: () -> Unit,
            delegateOnPreviewClick: (data: SealedUri, index: Int) -> Unit,
            maxCount: Int,
            uploadurl: String,
            uploadname: String,
            clazz: Class<out UrlModel>,
            extraParams: HashMap<String, String>?,
            onPicAdded: ((SealedUri) -> Unit)?,
            onPicRemoved: ((SealedUri) -> Unit)?
        ): PicGridLayout {
            // The steps run in order: mType must be set before the placeholder is created from it,
            // and the manager must exist before any picture is added or removed.
            val picGridLayout = PicGridLayout(context, uploadurl, uploadname, clazz)
            picGridLayout.mType = type
            picGridLayout.mPicContainerManager = picGridLayout.PicContainerManager(context, extraParams)
            picGridLayout.mDelegateOnPlaceholderClick = delegateOnPlaceholderClick
            picGridLayout.mPlaceHolderView = PlaceHolderView.create(
                picGridLayout.mContext,
                picGridLayout.mType,
                { picGridLayout.mDelegateOnPlaceholderClick() }
            )
            picGridLayout.mDelegateOnPreviewCLick = delegateOnPreviewClick
            picGridLayout.onPicAdded = onPicAdded
            picGridLayout.onPicRemoved = onPicRemoved
            picGridLayout.maxCount = maxCount
            // With a maxCount of 0 or less, no placeholder is shown at all.
            if (maxCount > 0) {
                picGridLayout.addPlaceHolderIfAbsent()
            }
            return picGridLayout
        }
    }
}
