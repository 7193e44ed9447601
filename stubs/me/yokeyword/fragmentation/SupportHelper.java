// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), written from the app's callers.
// Looks fragments up in a FragmentManager; its fragment list is in the order they were added.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import java.util.List;

public class SupportHelper {
    /** The last added ISupportFragment of fm, or null. */
    public static ISupportFragment getTopFragment(FragmentManager fm) {
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) instanceof ISupportFragment) return (ISupportFragment) list.get(i);
        }
        return null;
    }

    /** The ISupportFragment added just before fragment in its FragmentManager, or null. */
    public static ISupportFragment getPreFragment(Fragment fragment) {
        List<Fragment> list = fragment.getParentFragmentManager().getFragments();
        for (int i = list.indexOf(fragment) - 1; i >= 0; i--) {
            if (list.get(i) instanceof ISupportFragment) return (ISupportFragment) list.get(i);
        }
        return null;
    }

    /** The last added fragment of exactly this class, or null. */
    public static <T extends ISupportFragment> T findFragment(FragmentManager fm, Class<T> fragmentClass) {
        return fragmentClass.cast(find(fm, fragmentClass));
    }

    static Fragment find(FragmentManager fm, Class<?> fragmentClass) {
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getClass() == fragmentClass) return list.get(i);
        }
        return null;
    }
}
