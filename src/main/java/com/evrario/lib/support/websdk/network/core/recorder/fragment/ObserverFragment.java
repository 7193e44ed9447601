/*
 * Fragment used as a lifecycle hook: its holder registers one callback, which runs each time the
 * fragment's view is destroyed.
 */
package com.evrario.lib.support.websdk.network.core.recorder.fragment;

import androidx.fragment.app.Fragment;

import g.Unit;
import g.z.c.Function0;
import g.z.d.Intrinsics;

public final class ObserverFragment extends Fragment {
    private Function0<Unit> mOnDestroyCallback;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Function0<Unit> function0 = this.mOnDestroyCallback;
        if (function0 != null) function0.invoke();
    }

    /**
     * Setting a callback again replaces the earlier one, and before any is set onDestroyView does
     * nothing extra.
     */
    public final void setDestroyCallback(Function0<Unit> onDestroyCallback) {
        Intrinsics.checkNotNullParameter(onDestroyCallback, "onDestroyCallback");
        this.mOnDestroyCallback = onDestroyCallback;
    }
}
