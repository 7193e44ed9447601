/*
 * Loads the first or the next page for a fragment that is both a BasePageFragment and
 * IPageLoadable. The page number, total and cached list change only after a successful load.
 * JvmName fixes the generated Java class name.
 */
@file:JvmName("IPageLoadableKt")

package com.evrario.extmse.driver.extension

import com.evrario.extmse.driver.base.BasePageFragment

fun <T, M> T.requestPage(
    isRefresh: Boolean = false,
    showLoading: Boolean = false,
    callback: ((Boolean, List<M>, Int) -> Unit)? = null
) where T : BasePageFragment, T : IPageLoadable<M> {
    if (showLoading) showPageLoading()
    // Without refresh, a current page of 2 requests page 3.
    val currentPage = if (isRefresh) firstPage() else this.currentPage() + 1
    this.loadPage(currentPage) { isSuccess, list, total ->
        if (showLoading) hidePageLoading()
        // A failed load leaves the page state untouched, so the next call retries the same page.
        if (!isSuccess) {
            callback?.invoke(isSuccess, list, total)
            return@loadPage
        }
        // Only a successful load advances the page and updates the cached data
        this@requestPage.setCurrentPage(currentPage)
        this@requestPage.setTotalCount(total)
        if (isRefresh) {
            // Refresh clears the cached list first, so it then holds only the first page.
            this@requestPage.dataList().clear()
        }
        this@requestPage.dataList().addAll(list)
        callback?.invoke(isSuccess, list, total)
    }

}
