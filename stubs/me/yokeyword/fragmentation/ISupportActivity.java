// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), written from the app's callers.
// Implemented by BaseActivity, which forwards each member to its SupportActivityDelegate.
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportActivity {
    SupportActivityDelegate getSupportDelegate();

    FragmentAnimator getOnCreateFragmentAnimator();

    FragmentAnimator getFragmentAnimator();

    /** Back press that no fragment took: pops a started fragment, else finishes the activity. */
    void onBackPressedSupport();
}
