package com.evrario.extmse.driver.paging

import com.evrario.extmse.driver.base.BaseActivity

fun <T, M> T.requestPage(
    isRefresh: Boolean = false,
    withLoading: Boolean = false,
    callback: ((Boolean, List<M>, Int) -> Unit)? = null
) where T : BaseActivity, T : PageLoader<M> {
    if (withLoading) {
        showLoading()
    }
    val page = if (isRefresh) pageSize else (getCurrentPage() + 1)
    loadPage(page) { success, list, position ->
        if (withLoading) {
            dismissLoading()
        }

        if (!success) {
            callback?.invoke(success, list, position)
            return@loadPage
        }

        refreshAt(page)
        removeAt(position)
        if (isRefresh) getItems().clear()
        getItems().addAll(list)
        callback?.invoke(success,list,position)
    }
}
