/*
 * Supplies a single static entry point that wraps an activity in a new OrdersDialogFragment
 * builder.
 */
package com.evrario.extmse.driver.collectsendtask.view

import androidx.fragment.app.FragmentActivity

class DialogFactoryHolder {
    companion object {
        fun createBuilder(activity : FragmentActivity): OrdersDialogFragment.Builder {
            return OrdersDialogFragment.Builder(activity)
        }
    }

}
