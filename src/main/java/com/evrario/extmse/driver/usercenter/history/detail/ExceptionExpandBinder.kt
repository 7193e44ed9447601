/*
 * Flips the view model's expand flag and assigns the model back to the view; it is passed to each
 * exception item as its expand handler.
 */
package com.evrario.extmse.driver.usercenter.history.detail

/**
 * 切换展开状态并重新绑定ExceptionItemView
 */
internal object ExceptionExpandBinder : (ExceptionItemView, ExceptionItemView.ViewModel) -> Unit {
    override fun invoke(view: ExceptionItemView, viewModel: ExceptionItemView.ViewModel) {
        viewModel.isExpand = !viewModel.isExpand
        view.viewModel = viewModel
    }
}
