/*
 * Wraps a pull-to-refresh layout around an inflated PullableRecyclerView and adds header and
 * footer pulling views, a configurable layout manager, and first and last item margins built from
 * padding. Callers pass item data through setDelegate, which installs a HeaderFooterAdapter with
 * this view as its AnimatedItemHost, so the overrides here supply headers, footers, the empty view
 * and the animation type. layoutType drives setupLayoutManager, and orientation edits whichever
 * manager is current. Pull gestures reach onRefresh and onLoadMore, which forward them to
 * refreshListener, and finishRefresh ends a refresh.
 */
package com.evrario.lib.nxdesignx.recyclerview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.evrario.lib.nxdesignx.recyclerview.adapter.AnimatedItemHost
import com.evrario.lib.nxdesignx.recyclerview.adapter.HeaderFooterAdapter
import com.evrario.lib.nxdesignx.recyclerview.adapter.ItemAnimationType
import com.evrario.lib.nxdesignx.recyclerview.adapter.ViewSpanProvider
import com.evrario.lib.nxdesignx.recyclerview.control.PullingView
import com.evrario.lib.nxdesignx.recyclerview.control.RefreshHeaderView
import com.evrario.lib.nxdesignx.recyclerview.pullable.PullToRefreshLayout
import com.evrario.lib.nxdesignx.recyclerview.pullable.PullableRecyclerView

open class NXRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : PullToRefreshLayout(context, attrs, defStyle), AnimatedItemHost {
    override fun getEmptyItemLayoutId(): Int = emptyLayoutId

    /**
     * 控制RecylerView的布局方式
     */
    var layoutType: LayoutType = LayoutType.LinearLayoutType
        set(value) {
            field = value
            // Each assignment builds a new layout manager, so any orientation set earlier through
            // the orientation property is replaced by the new manager's default.
            setupLayoutManager()
        }

    /**
     * 控制是否需要下拉刷新功能
     */
    var canRefresh: Boolean = true
        set(value) {
            recyclerView?.setAllowRefresh(value)
            field = value
        }

    /**
     * 控制是否需要上拉加载更多功能
     */
    var canLoadMore: Boolean = false
        set(value) {
            recyclerView?.setAllowLoad(value)
            field = value
        }

    /**
     * Properties declared below this block, including headers, footers, emptyView and
     * refreshListener, are still unset while it runs, so it must not read them.
     */
    init {
        View.inflate(context, R.layout.lib_rv_pullable_refresh_recyclerview, this)
        // pullableView must be set before applyScrollbarStyle and setupLayoutManager, which both
        // read it.
        pullableView = findViewById(R.id.lib_rv_pullable_recycler_view)

        applyScrollbarStyle(context, attrs, defStyle)

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.NXRecyclerView, defStyle, 0)
        // The dimension comes back in pixels, or 0 when the attribute is absent, and is handed to
        // the inherited scrollRecognizeSlop.
        val scrollRecognizeSlop = attributes.getDimension(R.styleable.NXRecyclerView_scrollRecognizeSlop, 0f)
        scrollRecognizeSlop.apply { this@NXRecyclerView.scrollRecognizeSlop = this }
        attributes.recycle()
        setupLayoutManager()

        val headerView = findViewById<ViewGroup>(R.id.lib_rv_recyclerview_header)
        // createPullingHeaderView builds the header pulling view and createPullingFooterView the
        // footer one. Both are open so subclasses can supply their own views.
        pullingHeaderView = createPullingHeaderView()
        // The cast to View throws if an override returns a PullingView that is not a View.
        headerView.addView(pullingHeaderView as View, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val footerView = findViewById<ViewGroup>(R.id.lib_rv_recyclerview_footer)
        pullingFooterView = createPullingFooterView()
        footerView.addView(pullingFooterView as View, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The property initializers store true and false without running the setters, so these
        // assignments push both values into the recycler view.
        canRefresh = true
        canLoadMore = false
    }

    private var stickHeaderFooter: Boolean = false
    var stickHeaderFooterWhenEmptyViewShowed: Boolean
        get() = stickHeaderFooter
        set(value) {
            stickHeaderFooter = value
        }

    // 通过反射设置滚动条样式
    private fun applyScrollbarStyle(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.NXRecyclerView, defStyle, 0)

        val scrollbarDrawable = attributes.getDrawable(R.styleable.NXRecyclerView_scrollbarDrawable)
        val autoFadeScrollbar = attributes.getBoolean(R.styleable.NXRecyclerView_autoFadeScrollbar, true)
        // Walks from View.mScrollCache to its scrollBar and calls setVerticalThumbDrawable.
        // Because the fading setting below is in the same try, any reflection failure is printed
        // and also skips that setting.
        try {
            val mScrollCache = View::class.java.getDeclaredField("mScrollCache")
            mScrollCache.isAccessible = true
            val mScrollCacheObj = mScrollCache.get(pullableView)

            val scrollBarField = mScrollCacheObj.javaClass.getDeclaredField("scrollBar")
            scrollBarField.isAccessible = true
            val scrollBarObj = scrollBarField.get(mScrollCacheObj)

            val setVerticalThumbDrawableMethod = scrollBarObj.javaClass.getDeclaredMethod("setVerticalThumbDrawable", Drawable::class.java)
            setVerticalThumbDrawableMethod.isAccessible = true
            // Without a scrollbarDrawable attribute the thumb is left unchanged.
            if (scrollbarDrawable != null) {
                setVerticalThumbDrawableMethod.invoke(scrollBarObj, scrollbarDrawable)
            }

            pullableView?.isScrollbarFadingEnabled = autoFadeScrollbar
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Recycled outside the try, so the TypedArray is released even when the reflection fails.
        attributes.recycle()
    }

    /**
     * Casts on every read and throws if the inflated pullable view is not a PullableRecyclerView.
     */
    private val recyclerView: PullableRecyclerView
        get() = pullableView as PullableRecyclerView

    /**
     * getHeaderViews and getFooterViews return these same list objects.
     */
    val headers = arrayListOf<View>()
    val footers = arrayListOf<View>()
    val itemDecorationCount
        get() = recyclerView.itemDecorationCount

    private fun setupLayoutManager() {
        val layoutManager = when (layoutType) {
            is LayoutType.LinearLayoutType -> LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            is LayoutType.StaggeredGridLayoutType -> StaggeredGridLayoutManager((layoutType as LayoutType.StaggeredGridLayoutType).spanCount, (layoutType as LayoutType.StaggeredGridLayoutType).orientation)
            is LayoutType.GridLayoutType -> GridLayoutManager(context, (layoutType as LayoutType.GridLayoutType).spanCount).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // The adapter is looked up on every call, so one installed later by
                    // setDelegate is used; with no ViewSpanProvider adapter, each item takes one
                    // span.
                    override fun getSpanSize(position: Int): Int = adapter?.itemSpanSize(position, spanCount) ?: 1
                }
            }
            else -> return
        }
        recyclerView?.layoutManager = layoutManager
    }

    /**
     * Returns RecyclerView.NO_POSITION when no ViewSpanProvider adapter is installed.
     */
    fun getPositionOf(itemView: View) = adapter?.getItemPosition(itemView) ?: RecyclerView.NO_POSITION

    private val adapter: ViewSpanProvider?
        get() = recyclerView?.adapter as? ViewSpanProvider

    fun addItemDecoration2(decor: RecyclerView.ItemDecoration) {
        recyclerView?.addItemDecoration(decor)
    }

    fun <ViewType : View> setDelegate(delegate: RecyclerItemSource<ViewType>) {
        // This view is passed as the AnimatedItemHost, so the adapter can read headers, footers,
        // the empty view and the animation type from the overrides below.
        recyclerView?.adapter = HeaderFooterAdapter(delegate, this)
        notifyDataSetChanged()
    }

    fun notifyDataSetChanged() {
        // Does nothing until setDelegate has installed an adapter.
        adapter?.reset()
    }

    var orientation: Int
        get() {
            val layoutManager = recyclerView?.layoutManager
            // Falls back to VERTICAL when no known layout manager is set.
            return when (layoutManager) {
                is LinearLayoutManager -> layoutManager.orientation
                is GridLayoutManager -> layoutManager.orientation
                is StaggeredGridLayoutManager -> layoutManager.orientation
                else -> RecyclerView.VERTICAL
            }
        }
        set(value) {
            val layoutManager = recyclerView?.layoutManager
            // Changes only the current manager, and a later layoutType assignment replaces that
            // manager and loses this value.
            when (layoutManager) {
                is LinearLayoutManager -> layoutManager.orientation = value
                is GridLayoutManager -> layoutManager.orientation = value
                is StaggeredGridLayoutManager -> layoutManager.orientation = value
                else -> Unit
            }
        }

    override fun getEmptyItemView(): View? = emptyView

    override fun getFooterViews(): ArrayList<View> = footers

    override fun getHeaderViews(): ArrayList<View> = headers

    /**
     * Supplies itemAnimationTypeWhenShowInFirst, which stays None unless changed.
     */
    override fun getAnimationType(): ItemAnimationType = itemAnimationTypeWhenShowInFirst

    override fun getFirstItemMargin(): Int {
        // The leading padding is the left padding when horizontal and the top padding otherwise.
        val fm = if (orientation == RecyclerView.HORIZONTAL) {
            recyclerView?.paddingLeft ?: 0
        } else {
            recyclerView?.paddingTop ?: 0
        }
        // Logs at error level on every call.
        Log.e("rv", "value ----- : $fm")
        return fm
    }

    override fun getLastItemMargin(): Int {
        return if (orientation == RecyclerView.HORIZONTAL) {
            recyclerView?.paddingRight ?: 0
        } else {
            recyclerView?.paddingBottom ?: 0
        }
    }

    override fun setFirstItemMargin(value: Int) {
        // 若要改写一项上下左右之间的padding，需要关闭clipToPadding给内容让路
        this@NXRecyclerView.recyclerView?.clipToPadding = false
        // Only the leading edge changes: vertical with padding 8,8,8,8 and value 24 gives
        // 8,24,8,8. Any other orientation value leaves the padding as it is, while clipToPadding
        // is still turned off.
        when (orientation) {
            RecyclerView.HORIZONTAL -> this@NXRecyclerView.recyclerView?.setPadding(
                value,
                this@NXRecyclerView.recyclerView?.paddingTop
                    ?: 0,
                this@NXRecyclerView.recyclerView?.paddingRight ?: 0,
                this@NXRecyclerView.recyclerView?.paddingBottom
                    ?: 0
            )
            RecyclerView.VERTICAL -> this@NXRecyclerView.recyclerView?.setPadding(
                this@NXRecyclerView.recyclerView?.paddingLeft ?: 0,
                value,
                this@NXRecyclerView.recyclerView?.paddingRight ?: 0,
                this@NXRecyclerView.recyclerView?.paddingBottom
                    ?: 0
            )
            else -> Unit
        }
    }

    /**
     * getEmptyItemLayoutId returns this id, and emptyView is returned separately by
     * getEmptyItemView.
     */
    var emptyLayoutId = R.layout.lib_rv_common_empty
    var emptyView: View? = null

    /**
     * item动画在第一次显示的时候使用的动画
     */
    var itemAnimationTypeWhenShowInFirst: ItemAnimationType = ItemAnimationType.None

    /**
     * Receives the refresh and load-more callbacks; while it is null, pulls are not forwarded.
     */
    var refreshListener: RefreshListener? = null

    /**
     * Called from init, so an override runs before the overriding subclass's own property
     * initializers.
     */
    open fun createPullingFooterView(): PullingView = RefreshHeaderView(context)

    override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
        refreshListener?.onLoadMore(this)
    }

    override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
        refreshListener?.onRefresh(this)
    }

    /**
     * Returns the flag that is also exposed as stickHeaderFooterWhenEmptyViewShowed; it is false
     * until set.
     */
    override fun isStickHeaderFooterWhenEmpty(): Boolean {
        return stickHeaderFooter
    }

    override fun setLastItemMargin(value: Int) {
        // 若要改写一项上下左右之间的padding，需要关闭clipToPadding给内容让路
        this@NXRecyclerView.recyclerView?.clipToPadding = false
        // Works like setFirstItemMargin for the trailing edge: right padding when horizontal,
        // bottom padding when vertical.
        when (orientation) {
            RecyclerView.HORIZONTAL -> this@NXRecyclerView.recyclerView?.setPadding(
                this@NXRecyclerView.recyclerView?.paddingLeft
                    ?: 0,
                this@NXRecyclerView.recyclerView?.paddingTop
                    ?: 0,
                value,
                this@NXRecyclerView.recyclerView?.paddingBottom
                    ?: 0
            )
            RecyclerView.VERTICAL -> this@NXRecyclerView.recyclerView?.setPadding(
                this@NXRecyclerView.recyclerView?.paddingLeft
                    ?: 0,
                this@NXRecyclerView.recyclerView?.paddingTop
                    ?: 0,
                this@NXRecyclerView.recyclerView?.paddingRight ?: 0,
                value
            )
            else -> Unit
        }
    }

    open fun createPullingHeaderView(): PullingView = RefreshHeaderView(context)

    /**
     * Ends a refresh through the inherited finishRefreshing.
     */
    fun finishRefresh() {
        super.finishRefreshing()
    }
}
