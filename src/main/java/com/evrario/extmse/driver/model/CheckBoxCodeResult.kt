/*
 * Outcomes of a box-code check: three data-free singletons, Success with one matched item, or
 * MultiTarget with several.
 */
package com.evrario.extmse.driver.model

sealed class CheckBoxCodeResult{
    object Empty: CheckBoxCodeResult()
    object Invalid: CheckBoxCodeResult()
    object Dumplicated: CheckBoxCodeResult()
    class Success(val boxItem: BoxCodeSet.BoxCodeTaskItemModel): CheckBoxCodeResult()
    class MultiTarget(
        val boxlist : ArrayList<BoxCodeSet.BoxCodeTaskItemModel>
    ): CheckBoxCodeResult()
}
