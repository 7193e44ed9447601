/*
 * Wraps an AlbumPlaceholderView as an album list item.
 */
package com.evrario.lib.nxdesignx.imguploader.album

class AlbumPlaceholderViewHolder(itemView: AlbumPlaceholderView) : AlbumItemViewHolder(itemView)
