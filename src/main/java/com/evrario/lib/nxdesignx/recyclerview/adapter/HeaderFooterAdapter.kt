/*
 * Wraps a RecyclerItemSource so a RecyclerView shows header views, then the source's items, then
 * footer views, or an empty view when the source has no items. Headers, footers, margins, empty
 * view, animation and the sticky flag are read from the AnimatedItemHost on every call, so changes
 * there apply at the next count or bind. Nothing is shown until reset() is called. Headers,
 * footers and the empty view get negative view types, and every other type goes to the source to
 * build, bind and size.
 */
package com.evrario.lib.nxdesignx.recyclerview.adapter

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.evrario.lib.nxdesignx.recyclerview.RecyclerItemSource
import com.evrario.uatu2.tracking.UatuViewTrackingManager
import java.util.Collections
import java.util.WeakHashMap

class HeaderFooterAdapter<ViewType>(private val delegate: RecyclerItemSource<ViewType>, private val decorateDelegate: AnimatedItemHost) : RecyclerView.Adapter<ItemViewHolder>(),
    ViewSpanProvider where ViewType : View {
    /**
     * Becomes true only in reset(); until then getItemCount returns 0.
     */
    private var attached = false
    /**
     * Number of real items slid in since the last reset().
     */
    private var animatedCount = 0
    /**
     * Holders are held weakly so ones RecyclerView drops can be collected. getItemPosition searches
     * this set to map a clicked view back to its holder.
     */
    private var viewHolderCache = Collections.newSetFromMap<ItemViewHolder>(WeakHashMap())

    /**
     * True only when the source has items and the layout position lies past the headers and before
     * the footers; with 2 headers and 5 items that is positions 2 to 6.
     */
    private fun isRealItem(holder: ItemViewHolder): Boolean {
        return realItemCount > 0 && holder.layoutPosition >= headers.size && holder.layoutPosition < headers.size + realItemCount
    }

    // Item margins are cleared while there is no real item and restored once items are present.
    private var savedFirstMargin = 0
    private var savedLastMargin = 0

    /**
     * Saves and zeroes margins only when one is positive, so repeated calls while empty keep the
     * saved values instead of overwriting them with 0.
     */
    private fun stashMargins() {
        if (decorateDelegate.firstItemMargin > 0 || decorateDelegate.lastItemMargin > 0) {
            savedFirstMargin = decorateDelegate.firstItemMargin
            savedLastMargin = decorateDelegate.lastItemMargin
            decorateDelegate.firstItemMargin = 0
            decorateDelegate.lastItemMargin = 0
        }
    }

    /**
     * Restores once, then clears the saved copies so later calls do nothing.
     */
    private fun restoreMargins() {
        if (savedFirstMargin > 0 || savedLastMargin > 0) {
            decorateDelegate.firstItemMargin = savedFirstMargin
            decorateDelegate.lastItemMargin = savedLastMargin
            savedFirstMargin = 0
            savedLastMargin = 0
        }
    }

    /**
     * Slides from one root-view width off the left or right edge to rest in 200 ms; other types
     * leave the view still.
     */
    private fun animateSlideIn(view: View) {
        val animator: ObjectAnimator

        when (animationType) {
            ItemAnimationType.LeftIn -> {
                animator = ObjectAnimator.ofFloat(view, "translationX", -view.rootView.width.toFloat(), 0f).setDuration(200)
                animator.interpolator = AccelerateDecelerateInterpolator()
                animator.start()
            }

            ItemAnimationType.RightIn -> {
                animator = ObjectAnimator.ofFloat(view, "translationX", view.rootView.width.toFloat(), 0f).setDuration(200)
                animator.interpolator = AccelerateDecelerateInterpolator()
                animator.start()
            }

            else -> {
            }
        }
    }

    // Slides in real items that have not been animated since the last reset.
    override fun onViewAttachedToWindow(holder: ItemViewHolder) {
        if (animationType != ItemAnimationType.None && isRealItem(holder)) {
            // An item animates only if its index is at least the count already animated: with
            // indexes 0, 1, 2 attached in turn each slides once, and scrolling back to index 1
            // later does nothing because the count is then 3.
            if (animatedCount <= holder.layoutPosition - headers.size) {
                animatedCount++
                animateSlideIn(holder.itemView)
            }
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        if (isRealItem(holder))
            // Headers, footers and the empty view are never bound; real items get their index with
            // headers subtracted.
            delegate.update(holder.itemView as ViewType, holder.adapterPosition - headers.size)
    }

    override fun getItemCount(): Int {
        if (!attached)
            return 0

        val itemCount = realItemCount
        run {
            if (itemCount <= 0) {
                stashMargins()
            } else if (itemCount > 0) {
                restoreMargins()
            }
        }

        // With no real item, one slot always holds the empty view. Headers and footers are counted
        // only when stickHeaderFooterWhenEmpty() is true.
        if (itemCount <= 0) {
            if (stickHeaderFooterWhenEmpty())
                return 1 + headers.size + footers.size
            return 1
        }
        return itemCount + headers.size + footers.size
    }

    /**
     * Header i maps to -20000 + i, footer i to -10000 + i and the empty slot to -30000; a source
     * type inside these ranges would be built as one of those instead.
     */
    override fun getItemViewType(position: Int): Int {
        val itemCount = realItemCount

        return when {
            itemCount <= 0 -> {
                when {
                    stickHeaderFooterWhenEmpty() -> {
                        // Positions before the empty slot are headers and after it footers; with 2
                        // headers, 1 footer, position 2 is empty and position 3 gives -10000.
                        val emptyIndex = position - headers.size

                        when {
                            emptyIndex < 0 -> position - 20000
                            emptyIndex == 0 -> VIEW_TYPE_EMPTY
                            else -> emptyIndex - 1 + VIEW_TYPE_FOOTER
                        }
                    }
                    else -> {
                        VIEW_TYPE_EMPTY
                    }
                }
            }

            position < headers.size -> position - 20000

            // With 2 headers and 5 items, position 7 gives 7 - 2 - 5 - 10000 = -10000, the first
            // footer.
            position >= headers.size + itemCount ->
                position - headers.size - itemCount + VIEW_TYPE_FOOTER

            else -> delegate.itemViewType(position - headers.size)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {

        val holder = ItemViewHolder.run {
            when (viewType) {
                VIEW_TYPE_EMPTY -> {
                    // A supplied empty view is reused; otherwise the host's layout id is inflated.
                    if (emptyView != null) {
                        create(emptyView!!)
                    } else
                        create(parent.context, emptyLayoutId, parent)
                }

                in VIEW_TYPE_HEADER until headers.size + VIEW_TYPE_HEADER ->
                    create(headers[viewType - VIEW_TYPE_HEADER])

                in VIEW_TYPE_FOOTER until 0 ->
                    create(footers[viewType - VIEW_TYPE_FOOTER])

                else -> {
                    // Only source-built views are cached and get a click listener.
                    val view = delegate.itemView(viewType, parent)

                    create(view).also {
                        viewHolderCache.add(it)

                        view.setOnClickListener {
                            // A negative index means no cached holder owns the view, so the source
                            // is not told, but the click is still tracked.
                            getItemPosition(it).let {
                                if (it >= 0)
                                    delegate.itemClicked(it)
                            }

                            UatuViewTrackingManager.trackViewOnClick(it)
                        }
                    }
                }
            }
        }

        return holder
    }

    /**
     * Headers, footers and the empty view take the full span count.
     */
    override fun itemSpanSize(position: Int, spanSize: Int): Int {
        return when {
            realItemCount <= 0 -> spanSize

            position >= headers.size && position < headers.size + realItemCount ->
                delegate.itemSpanSize(position - headers.size, spanSize)

            else -> spanSize
        }
    }

    private val realItemCount: Int
        get() = delegate.itemCount()
    private val emptyLayoutId: Int
        get() = decorateDelegate.emptyItemLayoutId
    private val emptyView: View?
        get() = decorateDelegate.emptyItemView
    private val footers: ArrayList<View>
        get() = decorateDelegate.footerViews
    private val headers: ArrayList<View>
        get() = decorateDelegate.headerViews

    private val animationType: ItemAnimationType
        get() = decorateDelegate.animationType

    private fun stickHeaderFooterWhenEmpty(): Boolean = decorateDelegate.isStickHeaderFooterWhenEmpty

    override fun getItemPosition(itemView: View): Int {
        val holder = viewHolderCache.find { it.itemView == itemView }

        if (holder != null)
            return holder.adapterPosition - headers.size

        return -1
    }

    /**
     * Also restarts slide-in animations and rebinds all rows.
     */
    override fun reset() {
        attached = true
        animatedCount = 0
        notifyDataSetChanged()
    }

    companion object {
        private const val VIEW_TYPE_EMPTY = -30000
        private const val VIEW_TYPE_HEADER = -20000
        private const val VIEW_TYPE_FOOTER = -10000
    }

}
