/*
 * Hosts the password-change page from PassManager inside a container view, below a spacer sized to
 * the status bar. The page reports through a callback: success clears the current user and shows a
 * toast, and cancellation closes the activity. When the activity is recreated from saved state, it
 * restarts the app instead of rebuilding the page. The back key closes the activity directly. The
 * nested Launcher starts the activity from another activity.
 */
package com.evrario.extmse.driver.pass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.ViewIds;
import com.evrario.extmse.driver.base.ActivityHelper;
import com.evrario.extmse.driver.base.BaseActivity;
import com.evrario.extmse.driver.manager.UserHelper;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import lib.common.account.pass.PassManager;
import lib.common.account.pass.PassPage;
import lib.common.account.pass.PassResult;
import lib.common.base.util.ext.ContextExt;
import lib.common.base.util.ext.NumberExt;
import lib.common.base.util.ext.ViewExt;
import lib.common.base.widget.toast.Toaster;

import java.util.HashMap;

@Metadata
public final class ModifyPwdActivity extends BaseActivity {
    /**
     * Created lazily on first lookup; maps view id to the view found for it.
     */
    private HashMap viewCache;
    public static final Launcher Companion = new Launcher(null);

    /**
     * Returns the cached view for the id, or else looks it up and caches it. A null lookup is
     * stored too, but get then returns null, so the lookup runs again next time.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        final class ResultCallback extends Lambda implements Function1 {
            ResultCallback() {
                super(1);
            }

            /**
             * Results other than Success and Cancelled are ignored, and Success leaves the
             * activity open.
             */
            public final void handleResult(PassResult result) {
                if (result instanceof PassResult.Success) {
                    // Mask 1 uses the default value for the optional argument of clear.
                    UserHelper.clear$default(UserHelper.instance, null, 1, null);
                    Toaster toaster = Toaster.instance;
                    String string = ModifyPwdActivity.this.getString(R.string.password_has_been_modifyed);
                    Toaster.show$default(toaster, string, 0, 2, null);
                    return;
                }
                // Cancelled is a singleton, so equality with INSTANCE identifies it.
                if (Intrinsics.areEqual(result, PassResult.Cancelled.INSTANCE)) {
                    ModifyPwdActivity.this.finish();
                }
            }

            @Override
            public Object invoke(Object value) {
                handleResult((PassResult) value);
                return Unit.INSTANCE;
            }
        }

        super.onCreate(bundle);
        // A non-null bundle means recreation from saved state, so the app restarts and this
        // instance closes before any layout is set.
        if (bundle != null) {
            ActivityHelper.restartApp(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_modify_pwd);
        View statusView = findCachedViewById(ViewIds.statusView);
        // Size the placeholder view to the status bar height
        ViewExt.setHeight(ViewExt.layoutParamsOf(statusView), NumberExt.toPx(ContextExt.statusBarHeight(this)));
        PassManager passManager = PassManager.instance;
        PassPage.ModifyPassword page = PassPage.ModifyPassword.INSTANCE;
        int containerId = com.evrario.extmse.driver.R.id.containerFl;
        // Mask 16 leaves the fifth parameter at its default. The page, activity, callback and
        // container id are passed explicitly.
        PassManager.show$default(passManager, page, this, new ResultCallback(), containerId, null, 16, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is the Android back key; it is consumed here so it simply finishes the
        // activity.
        if (keyCode == 4) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    public static final class Launcher {
        private Launcher() {
        }

        public final void start(Activity activity) {
            activity.startActivity(new Intent(activity, ModifyPwdActivity.class));
        }

        /**
         * The static Companion field is built through this constructor with a null marker.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }
    }
}
