/*
 * Logs page switches between fragments inside one FragmentActivity each time that activity's back
 * stack changes. On every change it takes the top fragment that qualifies and builds its page
 * name. If a name was recorded before and it differs, a switch is logged from the old name to the
 * new one. Each activity has its own instance, so every activity keeps its own recorded name.
 */
package com.evrario.uatu2.monitor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.evrario.uatu2.Uatu2
import com.evrario.uatu2.helper.Uatu2PageName
import com.evrario.uatu2.model.uelog.Uatu2PageSwitchLog

internal class Uatu2FragBackStackMonitor(private val fragmentActivity: FragmentActivity) : FragmentManager.OnBackStackChangedListener {

    private var currentFragmentId: String = ""

    /**
     * The name is the class's simple name, or empty when it has none, with "^" and the annotation
     * id appended when the id is non-empty.
     */
    private fun logName(fragment: Fragment) = Uatu2PageName.getUatu2PageName(fragment::class.java.annotations).let { id ->
        val name = fragment::class.simpleName ?: ""
        if (id.isEmpty()) name else "$name^$id"
    }

    /**
     * Scans from the end of the list for the last fragment whose class name starts with "com.evrario"
     * or has no qualified name. Returns null for an empty list or when nothing matches.
     */
    private fun topFragment(fragmentActivity: FragmentActivity): Fragment? {
        val fragments = fragmentActivity.supportFragmentManager.fragments
        // Starts at the last fragment, and an empty list returns null before any element is read.
        var index = fragments.size - 1
        if (index < 0) {
            return null
        }
        while (true) {
            val current = fragments[index]
            val packageName = current::class.qualifiedName
            if (packageName == null || packageName.startsWith("com.evrario")) {
                return current
            }
            index -= 1
            if (index < 0) {
                return null
            }
        }
    }

    /**
     * A null top fragment or any caught exception leaves currentFragmentId unchanged, so the next
     * change compares against the earlier page.
     */
    override fun onBackStackChanged() = try {
        val top = topFragment(fragmentActivity)
        if (top != null) {
            if (currentFragmentId.isNotEmpty() && currentFragmentId != logName(top)) {
                Uatu2.log(Uatu2PageSwitchLog(currentFragmentId, logName(top)))
            }
            currentFragmentId = logName(top)
        }
        Unit
    } catch (e: Exception) {
    }
}
