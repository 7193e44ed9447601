/*
 * Opens a screen that hosts a route-detail fragment for one waybill. Companion.start packs a
 * waybill id and a line sort into the intent. onCreate reads them back and places the fragment
 * built by RouteDetailFragments.fragments into R.id.container.
 */
package com.evrario.extmse.driver.home.routedetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.base.ActivityHelper;
import com.evrario.extmse.driver.base.BaseActivity;

import g.i_2;
import g.z.d.h_2;
import g.z.d.n;

@i_2
public final class RouteDetailActivity extends BaseActivity {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(h_2 marker) {
            this();
        }

        /**
         * The extra keys "WayBillId" and "LineSort" must match the ones onCreate reads.
         */
        public final void start(Context context, String wayBillId, String lineSort) {
            n.c(context, "context");
            n.c(wayBillId, "wayBillId");
            n.c(lineSort, "lineSort");
            Intent intent = new Intent(context, RouteDetailActivity.class);
            intent.putExtra("WayBillId", wayBillId);
            intent.putExtra("LineSort", lineSort);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this activity, without calling the superclass handler.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_route_detail);
        // A restored instance is closed instead of being rebuilt.
        if (bundle != null) {
            ActivityHelper.finishIfRestored(this);
            finish();
            return;
        }
        // An extra that was never put reads as null here.
        String stringExtra = getIntent().getStringExtra("WayBillId");
        String stringExtra2 = getIntent().getStringExtra("LineSort");
        RouteDetailFragments.Factory factory = RouteDetailFragments.fragments;
        n.b(stringExtra, "wayBillId");
        n.b(stringExtra2, "lineSort");
        // The factory receives both extras plus false, and the fragment is placed with both
        // remaining flags false.
        replaceFragment(R.id.container, factory.create(stringExtra, stringExtra2, false), false, false);
    }
}
