/*
 * Finds the deepest resumed, visible SupportFragment by descending from a fragment manager through
 * the child managers.
 */
package com.evrario.pass.ui

import androidx.fragment.app.FragmentManager

object TopFragmentHelper {

    fun getTopFragment(fragmentManager: FragmentManager): SupportFragment? {
        return findTopFragment(fragmentManager, null)
    }

    /**
     * Scans from the last added fragment backward and recurses into the first resumed, non-hidden,
     * user-visible SupportFragment. If the list is empty or nothing qualifies, it returns the
     * caller's candidate, so the deepest match wins and a manager with no match yields null.
     */
    private fun findTopFragment(fragmentManager: FragmentManager, topFragment: SupportFragment?): SupportFragment? {
        val fragmentList = fragmentManager.fragments
        if (fragmentList.size == 0) {
            return topFragment
        }
        var i = fragmentList.size - 1
        while (i >= 0) {
            val fragment = fragmentList[i]
            if (fragment is SupportFragment) {
                if (fragment.isResumed && !fragment.isHidden && fragment.userVisibleHint) {
                    return findTopFragment(fragment.childFragmentManager, fragment)
                }
            }
            i--
        }
        return topFragment
    }
}
