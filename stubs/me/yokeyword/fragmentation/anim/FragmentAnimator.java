// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), written from the app's callers.
// The app only passes this type around; transitions run without animation.
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
}
