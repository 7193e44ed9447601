// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), written from the app's callers.
// Implemented by BaseFragment (an androidx Fragment), which forwards each member to its SupportFragmentDelegate.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportFragment {
    /** Launch modes of SupportFragmentDelegate.start(to, launchMode). */
    int STANDARD = 0, SINGLETOP = 1, SINGLETASK = 2;

    SupportFragmentDelegate getSupportDelegate();

    boolean isSupportVisible();

    /** Back press, asked from the top fragment down to the activity; true when it was handled. */
    boolean getOnBackPressSupport();

    FragmentAnimator getOnCreateFragmentAnimator();

    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    void onEnterAnimationEnd(Bundle savedInstanceState);

    void onLazyInitView(Bundle savedInstanceState);

    void onSupportVisible();

    void onSupportInvisible();

    void onNewBundle(Bundle args);
}
