/*
 * RecyclerView holder that keeps its item view typed as V, avoiding casts.
 */
package app.ui.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BindingViewHolder<V : View>(val view: V) : RecyclerView.ViewHolder(view)
