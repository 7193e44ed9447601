/*
 * Shows the about screen, with a back button in the title bar, the status bar styling and the
 * version label. Launcher is the entry point used to start it. A restore from saved state is
 * handed to ActivityHelper.handleRecreate, and the activity finishes instead of building its UI. A
 * An EventBean with code 401 also closes the screen.
 */
package com.evrario.extmse.driver.usercenter.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.ViewIds;
import com.evrario.extmse.driver.base.ActivityHelper;
import com.evrario.extmse.driver.base.BaseActivity2;
import com.evrario.extmse.driver.event.EventBean;
import com.evrario.uatu2.tracking.UatuViewTrackingManager;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

public final class AboutActivity extends BaseActivity2 {
    public static final Launcher launcher = new Launcher();
    /**
     * Created lazily on the first lookup and kept for the life of the activity.
     */
    private HashMap _$_findViewCache;

    public static final class Launcher {
        private Launcher() {
        }

        public final void launch(Activity activity) {
            activity.startActivity(new Intent(activity, AboutActivity.class));
        }
    }

    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        // A cached null counts as a miss, so ids that findViewById cannot resolve are looked up
        // again on every call.
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this._$_findViewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A non-null bundle means the activity is being recreated, so it finishes right away and
        // never reaches the layout code.
        if (bundle != null) {
            ActivityHelper.handleRecreate(this);
            finish();
            return;
        }
        setContentLayout(R.layout.activity_about);
        getTitleBar().setTitleText(getString(R.string.about));
        getTitleBar().setLeftClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AboutActivity.this.onBackPressed();
                // The click is tracked after the back navigation has been triggered.
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(view);
            }
        });
        ActivityHelper.applyStatusBar(this, true);
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.tv_version_text);
        // Joins the localized label with the fixed literal "v6.5.5", so the label does not follow
        // the build's version.
        textView.setText(getString(R.string.version) + "v6.5.5");
    }

    @Subscribe
    public void onReceiveMessage(EventBean busEvent) {
        // Events with any other code are ignored.
        if (busEvent.getCode() == 401) {
            finish();
        }
    }
}
