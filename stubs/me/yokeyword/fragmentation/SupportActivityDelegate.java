// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), written from the app's callers.
// The delegate of BaseActivity: root fragments, starts from the activity and back presses, on the
// activity's support FragmentManager.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.view.MotionEvent;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivityDelegate {
    private final ISupportActivity support;
    private final FragmentActivity activity;
    private FragmentAnimator fragmentAnimator;

    public SupportActivityDelegate(ISupportActivity support) {
        this.support = support;
        activity = (FragmentActivity) support;
    }

    private FragmentManager fm() {
        return activity.getSupportFragmentManager();
    }

    public void onCreate(Bundle savedInstanceState) {
        // Nothing to restore: the FragmentManager keeps the stacks.
    }

    public void onDestroy() {
    }

    /** Touches are never held back: transitions are not animated. */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public FragmentAnimator getFragmentAnimator() {
        if (fragmentAnimator == null) fragmentAnimator = support.getOnCreateFragmentAnimator();
        return fragmentAnimator;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        loadRootFragment(containerId, toFragment, false, true);
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment, boolean addToBackStack, boolean allowAnimation) {
        SupportFragmentDelegate.loadRoot(fm(), containerId, toFragment, addToBackStack);
    }

    /** Starts toFragment over the top fragment of the activity, in that fragment's container (a root loaded just before, as in onCreate, is committed first). */
    public void start(ISupportFragment toFragment) {
        Fragment top = (Fragment) SupportHelper.getTopFragment(fm());
        if (top == null) {
            fm().executePendingTransactions();
            top = (Fragment) SupportHelper.getTopFragment(fm());
        }
        SupportFragmentDelegate.start(fm(), top.getId(), top, toFragment);
    }

    /** The visible fragments are asked first, deepest child first; then the activity. */
    public void onBackPressed() {
        if (!SupportFragmentDelegate.dispatchBack(fm())) support.onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        Fragment top = (Fragment) SupportHelper.getTopFragment(fm());
        if (top == null || !SupportFragmentDelegate.popStarted(fm(), top)) ActivityCompat.finishAfterTransition(activity);
    }
}
