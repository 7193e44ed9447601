/*
 * Common base for album list view holders, requiring each item view to be a ConstraintLayout.
 */
package com.evrario.lib.nxdesignx.imguploader.album

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

abstract class AlbumItemViewHolder(itemView: ConstraintLayout) : RecyclerView.ViewHolder(itemView)
