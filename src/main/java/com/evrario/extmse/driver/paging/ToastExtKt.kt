package com.evrario.extmse.driver.paging

import app.toast.ToastFacade
import com.evrario.extmse.driver.paging.showToast

fun ToastFacade.showToast(content: String) {
    showWarning(content = content)
}
