/*
 * Entry in the history detail list whose only state is a wrapped ExceptionInfoView.ViewModel.
 */
package com.evrario.extmse.driver.model

import com.evrario.extmse.driver.usercenter.history.detail.ExceptionInfoView

class HistoryDetailExceptionModel(
        val viewModel: ExceptionInfoView.ViewModel
) : HistoryDetailModel() {
}
