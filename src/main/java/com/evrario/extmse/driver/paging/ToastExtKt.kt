package com.evrario.extmse.driver.paging

import app.toast.ToastFacade

fun ToastFacade.showToast(content: String) {
    showWarning(content = content)
}
