/*
 * A base fragment that stacks child screens in rootcontainerFl with bottom slide animations,
 * naming each back-stack entry after the fragment class, and unwinds them in pop, which hands off
 * to a picker or uploader parent when its own manager has nothing to pop.
 */
package com.evrario.lib.nxdesignx.imguploader

import androidx.fragment.app.Fragment

abstract class StackFragment: Fragment() {

  fun push(fragment: StackFragment) {
    // This throws if the fragment is not attached, because fragmentManager is null then.
    val transaction = fragmentManager!!.beginTransaction()
    transaction.setCustomAnimations(
      R.anim.bottom_translate_in,
      R.anim.bottom_translate_out,
      R.anim.bottom_translate_in,
      R.anim.bottom_translate_out
    )
    transaction.add(R.id.rootcontainerFl, fragment, fragment.javaClass.name)
    transaction.addToBackStack(fragment.javaClass.name)
    transaction.commit()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  open fun pop() {
    // With an empty back stack the enclosing picker handles the pop
    if (fragmentManager?.backStackEntryCount ?: 0 == 0) {
      val parent = parentFragment
      if (parent is PickerFragment) {
        parent.pop()
      } else if (parent is NXImageUploaderFragment) {
        parent.pop()
      }
      return
    }
    fragmentManager?.popBackStackImmediate()
    val transaction = fragmentManager?.beginTransaction()
    transaction?.remove(this)
    transaction?.commit()
  }
}

typealias BaseFragment = StackFragment
