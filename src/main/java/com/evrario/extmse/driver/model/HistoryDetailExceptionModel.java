/*
 * One HistoryDetailModel subtype. It wraps an ExceptionModels.ExceptionList, which the constructor
 * requires to be non-null, and lets callers read it back through getViewModel.
 */
package com.evrario.extmse.driver.model;

import com.evrario.extmse.driver.usercenter.history.detail.ExceptionModels;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class HistoryDetailExceptionModel extends HistoryDetailModel {
    private final ExceptionModels.ExceptionList viewModel;

    public HistoryDetailExceptionModel(ExceptionModels.ExceptionList viewModel) {
        Intrinsics.checkParameterIsNotNull(viewModel, "viewModel");
        this.viewModel = viewModel;
    }

    public final ExceptionModels.ExceptionList getViewModel() {
        return this.viewModel;
    }
}
