package com.evrario.lib.nxdesignx.imguploader

import androidx.fragment.app.Fragment

abstract class StackFragment: Fragment() {

  fun push(fragment: StackFragment) {
    val t = fragmentManager!!.beginTransaction()
    // The pop animations match the push ones, so entering and leaving both slide along the bottom.
    t.setCustomAnimations(
      R.anim.bottom_translate_in,
      R.anim.bottom_translate_out,
      R.anim.bottom_translate_in,
      R.anim.bottom_translate_out
    )
    // The class name serves as both the fragment tag and the back-stack entry name.
    t.add(R.id.rootcontainerFl, fragment, fragment.javaClass.name)
    t.addToBackStack(fragment.javaClass.name)
    t.commit()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  open fun pop() {
    // With an empty back stack the enclosing picker handles the pop
    if (fragmentManager?.backStackEntryCount ?: 0 == 0) {
      val canGoBack = parentFragment
      // If the parent is not a PickerFragment, the pop does nothing.
      if (canGoBack is PickerFragment) {
        canGoBack.pop()
      } else if (canGoBack is NXImageUploaderFragment) {
        canGoBack.pop()
      }
      return
    }
    fragmentManager?.popBackStackImmediate()
    val t = fragmentManager?.beginTransaction()
    t?.remove(this)
    t?.commit()
  }
}

typealias BaseFragment = StackFragment
