// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), written from the app's callers.
// The delegate of BaseFragment. Stacks run on the AndroidX FragmentManager: a started fragment is
// added in the caller's container over the caller, which is hidden, in one back stack entry named
// (like the fragment's tag) by its class. Root fragments are marked in their arguments; back never
// pops them.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import java.util.List;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragmentDelegate {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final String ROOT = "fragmentation_root", REQUEST = "fragmentation_request", FROM = "fragmentation_from";
    private final ISupportFragment support;
    private final Fragment fragment;
    private FragmentActivity activity;
    private FragmentAnimator fragmentAnimator;
    private Bundle savedState, newBundle, resultData;
    private int resultCode; // Activity.RESULT_CANCELED unless setFragmentResult is called
    private boolean resumed, visible, lazyInitDone;

    public SupportFragmentDelegate(ISupportFragment support) {
        this.support = support;
        fragment = (Fragment) support;
    }

    // ---- lifecycle, forwarded by the fragment ----

    public void onAttach() {
        activity = fragment.requireActivity();
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        savedState = savedInstanceState;
    }

    /** No enter animation runs, so the enter ends once the view is up. */
    public void onActivityCreated(Bundle savedInstanceState) {
        HANDLER.post(() -> support.onEnterAnimationEnd(savedInstanceState));
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
        resumed = true;
        updateVisible();
    }

    public void onPause() {
        resumed = false;
        updateVisible();
    }

    public void onHiddenChanged(boolean hidden) {
        updateVisible();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        updateVisible();
    }

    public void onDestroyView() {
        lazyInitDone = false;
    }

    /** A fragment started for result hands its result to its starter when it is popped. */
    public void onDestroy() {
        Bundle args = fragment.getArguments();
        if (args == null || !args.containsKey(REQUEST) || !fragment.isRemoving()) return;
        Fragment from;
        try {
            from = fragment.getParentFragmentManager().getFragment(args, FROM);
        } catch (IllegalStateException e) {
            return; // the starter was popped as well
        }
        if (from instanceof ISupportFragment) {
            int code = resultCode;
            Bundle data = resultData;
            HANDLER.post(() -> ((ISupportFragment) from).onFragmentResult(args.getInt(REQUEST), code, data));
        }
    }

    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    /** Visible: resumed, shown, visible to the user, and inside a visible parent. */
    private void updateVisible() {
        Fragment parent = fragment.getParentFragment();
        boolean now = resumed && !fragment.isHidden() && fragment.getUserVisibleHint()
                && (!(parent instanceof ISupportFragment) || ((ISupportFragment) parent).isSupportVisible());
        if (now == visible) return;
        visible = now;
        if (now && !lazyInitDone) {
            lazyInitDone = true;
            support.onLazyInitView(savedState);
        }
        if (now) support.onSupportVisible();
        else support.onSupportInvisible();
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof ISupportFragment) ((ISupportFragment) child).getSupportDelegate().updateVisible();
        }
    }

    public boolean isSupportVisible() {
        return visible;
    }

    // ---- hooks the fragment overrides; these are their base behaviour ----

    public boolean onBackPressedSupport() {
        return false;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public void onNewBundle(Bundle args) {
    }

    public FragmentAnimator getFragmentAnimator() {
        if (fragmentAnimator == null) fragmentAnimator = support.getOnCreateFragmentAnimator();
        return fragmentAnimator;
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        this.fragmentAnimator = fragmentAnimator;
    }

    /** The activity's animator when it has one. */
    public FragmentAnimator onCreateFragmentAnimator() {
        Activity a = fragment.getActivity();
        return a instanceof ISupportActivity ? ((ISupportActivity) a).getFragmentAnimator() : new FragmentAnimator();
    }

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction();
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        resultData = bundle;
    }

    public void putNewBundle(Bundle newBundle) {
        this.newBundle = newBundle;
    }

    /** Runs after the transactions already asked for. */
    public void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public void hideSoftInput() {
        Activity a = fragment.requireActivity();
        ((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(a.getWindow().getDecorView().getWindowToken(), 0);
    }

    public void showSoftInput(View view) {
        view.requestFocus();
        view.post(() -> ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT));
    }

    // ---- children of this fragment ----

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        loadRootFragment(containerId, toFragment, false, true);
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment, boolean addToBackStack, boolean allowAnimation) {
        loadRoot(fragment.getChildFragmentManager(), containerId, toFragment, addToBackStack);
    }

    /** Adds every fragment as a root of the container; only the one at showPosition stays shown. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction t = fragment.getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment f = mark((Fragment) toFragments[i], true);
            t.add(containerId, f, tag(f));
            if (i != showPosition) t.hide(f);
        }
        t.commitAllowingStateLoss();
    }

    /** Shows showFragment and hides every other fragment beside it. */
    public void showHideFragment(ISupportFragment showFragment) {
        showHideFragment(showFragment, null);
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        Fragment show = (Fragment) showFragment;
        FragmentManager fm = show.getParentFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        if (hideFragment != null) {
            if (hideFragment != showFragment) t.hide((Fragment) hideFragment);
        } else {
            for (Fragment f : fm.getFragments()) if (f != show && f instanceof ISupportFragment) t.hide(f);
        }
        t.show(show).commitAllowingStateLoss();
    }

    public void popChild() {
        fragment.getChildFragmentManager().popBackStack();
    }

    public void popToChild(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popTo(fragment.getChildFragmentManager(), targetFragmentClass, includeTargetFragment, null);
    }

    public void popToChild(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        popTo(fragment.getChildFragmentManager(), targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }

    /** popAnim is not played: pops are not animated. */
    public void popToChild(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable, int popAnim) {
        popToChild(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }

    // ---- the stack this fragment is in ----

    public void start(ISupportFragment toFragment) {
        start(fragment.getParentFragmentManager(), fragment.getId(), fragment, toFragment);
    }

    /** SINGLETOP reuses the top fragment of the same class, SINGLETASK the last one, popping those above it. */
    public void start(ISupportFragment toFragment, int launchMode) {
        FragmentManager fm = fragment.getParentFragmentManager();
        Fragment same = SupportHelper.find(fm, toFragment.getClass());
        if (launchMode == ISupportFragment.SINGLETOP && same != SupportHelper.getTopFragment(fm)) same = null;
        if (launchMode == ISupportFragment.STANDARD || same == null) {
            start(toFragment);
            return;
        }
        if (launchMode == ISupportFragment.SINGLETASK) popTo(fm, same.getClass(), false, null);
        Bundle args = toFragment.getSupportDelegate().newBundle;
        if (args == null) args = ((Fragment) toFragment).getArguments();
        ((ISupportFragment) same).onNewBundle(args != null ? args : new Bundle());
    }

    /** The result comes back through this fragment's onFragmentResult when toFragment is popped. */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        Bundle args = args((Fragment) toFragment);
        args.putInt(REQUEST, requestCode);
        fragment.getParentFragmentManager().putFragment(args, FROM, fragment);
        start(toFragment);
    }

    /** Starts toFragment in place of this fragment. */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentManager fm = fragment.getParentFragmentManager();
        if (isRoot(fragment)) {
            Fragment to = mark((Fragment) toFragment, true);
            fm.beginTransaction().remove(fragment).add(fragment.getId(), to, tag(to)).commitAllowingStateLoss();
            return;
        }
        Fragment pre = (Fragment) SupportHelper.getPreFragment(fragment);
        fm.popBackStack();
        start(fm, fragment.getId(), pre, toFragment);
    }

    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentManager fm = fragment.getParentFragmentManager();
        Fragment target = SupportHelper.find(fm, targetFragmentClass);
        Fragment hide = target == null ? fragment : includeTargetFragment ? (Fragment) SupportHelper.getPreFragment(target) : target;
        popTo(fm, targetFragmentClass, includeTargetFragment, null);
        start(fm, fragment.getId(), hide, toFragment);
    }

    /** Replaces every fragment of this fragment's container. */
    public void replaceFragment(ISupportFragment toFragment, boolean addToBackStack) {
        Fragment to = mark((Fragment) toFragment, !addToBackStack && isRoot(fragment));
        FragmentTransaction t = fragment.getParentFragmentManager().beginTransaction().replace(fragment.getId(), to, tag(to));
        if (addToBackStack) t.addToBackStack(tag(to));
        t.commitAllowingStateLoss();
    }

    public void pop() {
        fragment.getParentFragmentManager().popBackStack();
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        popTo(fragment.getParentFragmentManager(), targetFragmentClass, includeTargetFragment, null);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        popTo(fragment.getParentFragmentManager(), targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }

    /** popAnim is not played: pops are not animated. */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable, int popAnim) {
        popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }

    // ---- the work on a FragmentManager, shared with SupportActivityDelegate ----

    private static String tag(Object fragment) {
        return fragment.getClass().getName();
    }

    private static Bundle args(Fragment f) {
        if (f.getArguments() == null) f.setArguments(new Bundle());
        return f.getArguments();
    }

    private static Fragment mark(Fragment f, boolean root) {
        args(f).putBoolean(ROOT, root);
        return f;
    }

    private static boolean isRoot(Fragment f) {
        return f.getArguments() != null && f.getArguments().getBoolean(ROOT);
    }

    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment toFragment, boolean addToBackStack) {
        Fragment to = mark((Fragment) toFragment, true);
        FragmentTransaction t = fm.beginTransaction().add(containerId, to, tag(to));
        if (addToBackStack) t.addToBackStack(tag(to));
        t.commitAllowingStateLoss();
    }

    static void start(FragmentManager fm, int containerId, Fragment hide, ISupportFragment toFragment) {
        Fragment to = (Fragment) toFragment;
        FragmentTransaction t = fm.beginTransaction().add(containerId, to, tag(to));
        if (hide != null) t.hide(hide);
        t.addToBackStack(tag(to)).commitAllowingStateLoss();
    }

    /** Pops the entries above the last fragment of the class (and its own entry when inclusive). */
    static void popTo(FragmentManager fm, Class<?> cls, boolean inclusive, Runnable after) {
        Fragment target = SupportHelper.find(fm, cls);
        if (target == null) return;
        boolean hasEntry = false;
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) hasEntry |= cls.getName().equals(fm.getBackStackEntryAt(i).getName());
        if (hasEntry) {
            fm.popBackStack(cls.getName(), inclusive ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        } else { // a root loaded without an entry: all entries are above it
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (inclusive) fm.beginTransaction().remove(target).commitAllowingStateLoss();
        }
        if (after != null) HANDLER.post(after);
    }

    /** Asks the last shown fragment of fm, its children first; one that does not take it is popped unless it is a root. */
    static boolean dispatchBack(FragmentManager fm) {
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (!(f instanceof ISupportFragment) || f.isHidden()) continue;
            return dispatchBack(f.getChildFragmentManager()) || ((ISupportFragment) f).getOnBackPressSupport() || popStarted(fm, f);
        }
        return false;
    }

    static boolean popStarted(FragmentManager fm, Fragment top) {
        if (isRoot(top) || fm.getBackStackEntryCount() == 0) return false;
        fm.popBackStack();
        return true;
    }
}
