/*
 * Pairs one image URL with a click callback taking an index.
 */
package com.evrario.extmse.driver.usercenter.feedback

data class ShowImgViewModel(
    val imgUrl: String?,
    val onImgClickListener: (Int) -> Unit
)
