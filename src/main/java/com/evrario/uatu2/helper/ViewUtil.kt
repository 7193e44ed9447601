/*
 * Describes a view with strings and an index: its resource entry name, its adapter position in the
 * nearest RecyclerView ancestor, the page that holds it, its tag and its text. pageForView does
 * the most work. It first unwraps the view's context to reach an Activity. It then searches that
 * activity's fragment tree depth-first for a fragment whose view hierarchy contains the target. If
 * none matches, it falls back to the activity's decor view. Both page names can carry a suffix
 * read from class annotations by Uatu2PageName.
 */
package com.evrario.uatu2.helper

import android.app.Activity
import android.content.ContextWrapper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

object ViewUtil {

    /**
     * Returns null when the context is neither an Activity nor wraps one; any exception is printed
     * and also yields null.
     */
    private fun findActivityForView(view: View) : Activity? {
        try {
            var c = view.context
            if (c is Activity) {
                return c
            }
            if (c is ContextWrapper) {
                // Stops at the first Activity or at the first context that is not a wrapper, which
                // is then rejected below.
                while (c !is Activity && c is ContextWrapper) {
                    c = c.baseContext
                }
                if (c is Activity) {
                    return c
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * Returns the RecyclerView and the ancestor that is its direct child (the item view), which
     * getChildAdapterPosition needs. It returns null at the hierarchy root, where the parent is a
     * ViewRootImpl rather than a view, or at a non-ViewGroup parent.
     */
    private fun findFirstRecyclerViewParentOrNull(view: View): Pair<RecyclerView, View>? {
        val parent = view.parent
        if (parent == null || parent::class.java.name == "android.view.ViewRootImpl") {
            return null
        }
        val parentViewGroup = parent as? ViewGroup ?: return null
        return if (parentViewGroup is RecyclerView) {
            Pair(parentViewGroup, view)
        } else {
            ViewUtil.findFirstRecyclerViewParentOrNull(parentViewGroup)
        }
    }

    /**
     * Fragments are tried in list order, and the first one whose subtree contains the target wins.
     */
    private fun performFragmentManagerTravels(manager: FragmentManager, targetView: View) : Fragment? {
        val allFragment = manager.fragments
        if (allFragment.isEmpty()) {
            return null
        }

        for (fragment in allFragment) {
            val targetFragment = ViewUtil.performFragmentTravels(fragment, targetView)
            if (targetFragment != null) return targetFragment
        }

        return null
    }

    /**
     * Child fragments are searched before this fragment's own view. A child's view sits inside its
     * parent's view, so checking the parent first would always return the outer fragment instead
     * of the innermost one.
     */
    private fun performFragmentTravels(fragment: Fragment, targetView: View) : Fragment? {
        // 去下一级Fragment找找
        val subFragmentManager = fragment.childFragmentManager
        val targetFragment = ViewUtil.performFragmentManagerTravels(subFragmentManager, targetView)
        if (targetFragment != null) return targetFragment

        val view = fragment.view
        if (view != null) {
            if (ViewUtil.performViewTravels(view, targetView)) {
                return fragment
            }
        }

        return null
    }

    /**
     * Recursive depth-first search of the tree under v, ending at the first match.
     */
    private fun performViewTravels(v: View, targetV: View) : Boolean {
        if (v == targetV) return true

        if (v !is ViewGroup) return false

        for (i in 0 until v.childCount) {
            val child = v.getChildAt(i)
            if (ViewUtil.performViewTravels(child, targetV)) return true
        }

        return false
    }


    /**
     * Only a FragmentActivity exposes supportFragmentManager; any other Activity yields null here.
     */
    private fun travelsActivity(activity: Activity, targetView: View): Fragment? {
        // 去Fragment里面找
        if (activity is FragmentActivity) {
            val supportFragmentManager = activity.supportFragmentManager
            val targetFragment = ViewUtil.performFragmentManagerTravels(supportFragmentManager, targetView)
            if (targetFragment != null) return targetFragment
        }

        return null
    }

    /**
     * Returns e.g. "submit" for a view with id R.id.submit. It returns "NO_ID" when the id is
     * unset or when either resource lookup throws, such as for ids generated at runtime.
     */
    fun idStringForView(view: View): String {
        val resources = view.resources
        val id = view.id
        var idString = "NO_ID"
        if (id != View.NO_ID) {
            try {
                resources.getResourceTypeName(id)
                idString = resources.getResourceEntryName(id)
            } catch (ex: Exception) {
                Log.e("UatuTrackViewOnClick", ex.message ?: "")
            }
        }
        return idString
    }

    /**
     * Returns -1 when there is no RecyclerView ancestor; getChildAdapterPosition can also return
     * -1 when the item has no adapter position.
     */
    fun indexForViewInList(view: View): Int {
        val result = findFirstRecyclerViewParentOrNull(view)
        return result?.run {
            first.getChildAdapterPosition(second)
        } ?: -1
    }

    /**
     * Result is the class name, or "Name^suffix" when the annotation lookup gives a non-empty
     * string, e.g. HomeFragment with suffix "home" gives "HomeFragment^home".
     */
    fun pageForView(view: View): String? {
        val activity = findActivityForView(view)
        if (activity == null) {
            Log.e("UATU", "没找到1")
            return null
        }

        val fragment = ViewUtil.travelsActivity(activity, view)
        if (fragment != null) {
            Log.e("UATU", "找到了Fragment, $fragment")
            val annotations = fragment::class.java.annotations
            return with(Uatu2PageName.getUatu2PageName(annotations)) {
                if (isEmpty()) {
                    fragment::class.java.simpleName
                } else {
                    "${fragment::class.java.simpleName}^$this"
                }
            }
        }

        // 到这里依然没有找到，在Activity里面再找找
        val decorView = activity.window.decorView
        // Reached only when no fragment claims the view; a view outside this window's tree returns
        // null below.
        if (ViewUtil.performViewTravels(decorView, view)) {
            Log.e("UATU", "找到了Activity, $activity")
            val annotations = activity::class.java.annotations
            return with(Uatu2PageName.getUatu2PageName(annotations)) {
                if (isEmpty()) {
                    // localClassName is the activity class name relative to the application
                    // package.
                    activity.localClassName
                } else {
                    "${activity.localClassName}^$this"
                }
            }
        }
        Log.e("UATU", "没找到2")
        return null
    }

    fun tagStringForView(view: View): String {
        // A null tag becomes an empty string; otherwise the tag's toString is used.
        return "${view.tag ?: ""}"
    }

    fun textForView(view: View): String {
        // CheckBox extends TextView, so its branch must come first; checkboxes report their class
        // name instead of their label.
        return when (view) {
            is CheckBox -> {
                view::class.java.simpleName ?: "EMPTY_TEXT"
            }
            is TextView -> {
                view.text.toString()
            }
            else -> {
                view::class.java.simpleName ?: "EMPTY_TEXT"
            }
        }
    }
}
