/*
 * Handles an incoming link: a link whose data has source=fengyuan and a non-empty account leads to
 * a login with that account. Any other link marks the user logged out and opens the home screen.
 * The login opens home at once if a user is already held. Otherwise it starts an auto-login whose
 * callback records the role, persistence and login state on success, or a failed auto-login flag
 * on failure. The activity closes once home is opened or the callback has run.
 */
package com.evrario.extmse.driver.pass;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evrario.extmse.driver.HomeActivity;
import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.SfApplication;
import com.evrario.extmse.driver.base.BaseActivity;
import com.evrario.extmse.driver.manager.UserHelper;
import com.evrario.extmse.driver.util.AppInitHelper;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import lib.common.account.pass.PassManager;

@Metadata
public final class FengYuanLoginActivity extends BaseActivity {

    private final void loginWithAccount(String account, String authentication) {
        // An existing user wins over the link: home opens with the link account, and no new login
        // runs.
        if (UserHelper.instance.getUser() != null) {
            HomeActivity.Companion.launch(this, account);
            finish();
        } else if (account != null) {
            // The stored account is reset before the auto-login starts.
            AppInitHelper.instance.setAccount(SfApplication.Companion.getContext(), "");
            final class LoginCallback extends Lambda implements Function1 {
                LoginCallback() {
                    super(1);
                }

                @Override
                public Object invoke(Object value) {
                    // Bridges the generic Function1 call by unboxing the Boolean result and
                    // returning Unit.
                    invoke(((Boolean) value).booleanValue());
                    return Unit.INSTANCE;
                }

                public final void invoke(boolean success) {
                    if (success) {
                        // The role is set and persisted before the login state is marked true and
                        // home opens.
                        LoginHelper.instance.setUserRole("operator");
                        LoginHelper.instance.persist();
                        LoginHelper.instance.setLoginState(true);
                        // Mask 2 leaves the second launch argument at its default, so no account
                        // is passed here.
                        HomeActivity.HomeLauncher.launch$default(HomeActivity.Companion, FengYuanLoginActivity.this, null, 2, null);
                    } else {
                        LoginHelper.instance.setLoginState(false);
                        LoginHelper.instance.setAutoLoginFailed(true);
                    }
                    // Runs for both outcomes; on failure no home screen is launched from this
                    // callback.
                    FengYuanLoginActivity.this.finish();
                }
            }
            PassManager.instance.autoLogin(account, new LoginCallback());
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_feng_yuan_login);
        Intent intent = getIntent();
        Uri data = intent.getData();
        // Only links coming from FengYuan with an account log in directly
        if (data != null && Intrinsics.areEqual((Object) data.getQueryParameter("source"), (Object) "fengyuan")) {
            CharSequence queryParameter = data.getQueryParameter("account");
            // A null or empty account falls through to the logged-out path below, the same as a
            // missing or different source.
            if (!(queryParameter == null || queryParameter.length() == 0)) {
                loginWithAccount(data.getQueryParameter("account"), data.getQueryParameter("authentication"));
                return;
            }
        }
        LoginHelper.instance.setLoginState(false);
        HomeActivity.HomeLauncher.launch$default(HomeActivity.Companion, this, null, 2, null);
        finish();
    }

}
