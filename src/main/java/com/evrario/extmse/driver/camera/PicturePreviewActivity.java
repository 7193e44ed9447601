/*
 * Shows a swipeable preview of a list of pictures with a "position/total" counter. Callers launch
 * it through Companion.start, which puts the path list, start index and source type into the
 * Intent. onCreate reads these back, turns each path into a Fragment through
 * PreviewSources.factory, and gives the fragments to PreviewPagerAdapter on the ViewPager. The
 * counter is written once after the start page is set, and again by the pager listener's b
 * callback; both read picPaths for the total. An EventBean whose code is 401 closes the screen.
 */
package com.evrario.extmse.driver.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.p;
import androidx.viewpager.widget.ViewPager;

import com.evrario.extmse.driver.ViewIds;
import com.evrario.extmse.driver.R;
import com.evrario.extmse.driver.base.ActivityHelper;
import com.evrario.extmse.driver.base.BaseActivity;
import com.evrario.extmse.driver.event.EventBean;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@Metadata
public final class PicturePreviewActivity extends BaseActivity {
    /**
     * Shared holder for start, the launch entry point used from other screens.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Created on first lookup and keyed by view id.
     */
    private HashMap _$_findViewCache;
    /**
     * Filled once in onCreate from the "pic_list" extra. Its size is the total shown in every
     * counter update, and its order matches the pager pages.
     */
    private final ArrayList<String> picPaths = new ArrayList<>();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Always sends "url" as the type, so each path is built as a "url" item. The int becomes
         * "current_position"; for example, start(ctx, [a, b, c], 1) opens on b and shows "2/3".
         */
        public final void start(Context context, ArrayList<String> arrayList, int i) {
            Intent intent = new Intent(context, PicturePreviewActivity.class);
            intent.putStringArrayListExtra("pic_list", arrayList);
            intent.putExtra("current_position", i);
            intent.putExtra("type", "url");
            Unit unit = Unit.INSTANCE;
            context.startActivity(intent);
        }
    }

    /**
     * A null result from findViewById is stored, but get then returns null again, so a missing id
     * is looked up on every call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        ArrayList<CharSequence> charSequenceList;
        ArrayList arrayList = null;
        int i;
        String str;
        super.onCreate(bundle);
        // A non-null bundle means the activity is being recreated from saved state. It is handed
        // to ActivityHelper.restartApp and finished, and the early return keeps the layout and
        // pager setup from running.
        if (bundle != null) {
            ActivityHelper.restartApp(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_picture_preview);
        Intent intent = getIntent();
        // Each getIntent read is null-guarded. A missing list leaves picPaths empty.
        if (intent != null) {
            charSequenceList = intent.getCharSequenceArrayListExtra("pic_list");
        } else {
            charSequenceList = null;
        }
        // Only an ArrayList value is used. A null extra fails instanceof, so arrayList stays null
        // and nothing is added.
        if (charSequenceList instanceof ArrayList) {
            arrayList = charSequenceList;
        }
        if (arrayList != null) {
            this.picPaths.addAll(arrayList);
        }
        Intent intent2 = getIntent();
        if (intent2 != null) {
            // A missing position falls back to 0, the first page.
            i = intent2.getIntExtra("current_position", 0);
        } else {
            i = 0;
        }
        Intent intent3 = getIntent();
        // Falls back to "url" when the intent or the "type" extra is missing, which matches what
        // start always sends.
        if (intent3 == null || (str = intent3.getStringExtra("type")) == null) {
            str = "url";
        }
        // Builds one item per path in list order, so pager index i is picPaths index i, and the
        // counter can use the same index.
        ArrayList arrayList2 = new ArrayList();
        for (String str2 : this.picPaths) {
            PreviewSources.PreviewItemFactory previewItemFactory = PreviewSources.factory;
            arrayList2.add(previewItemFactory.create(str2, str));
        }
        // The adapter is set before setCurrentItem, so the start index refers to a pager that
        // already has its pages.
        ViewPager viewPager = (ViewPager) _$_findCachedViewById(ViewIds.vp);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        viewPager.setAdapter(new PreviewPagerAdapter(supportFragmentManager, arrayList2));
        ViewPager viewPager2 = (ViewPager) _$_findCachedViewById(ViewIds.vp);
        viewPager2.setCurrentItem(i);
        // Reads the pager's current item rather than the raw extra, plus one, over the path count.
        // For example, current item 2 with 5 paths gives "3/5".
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.tv);
        ViewPager viewPager3 = (ViewPager) _$_findCachedViewById(ViewIds.vp);
        textView.setText((viewPager3.getCurrentItem() + 1) + "/" + this.picPaths.size());
        // Keeps the position counter in sync with the shown page.
        ((ViewPager) _$_findCachedViewById(ViewIds.vp)).a(new ViewPager.j_2() {
            // Both a overrides are empty; only b(int) does work.
            @Override
            public void a(int i) {
            }

            @Override
            public void a(int i, float f, int i2) {
            }

            // Uses the same format as the first counter, with i zero-based. For example, i = 0
            // with 4 paths shows "1/4".
            @Override
            public void b(int i) {
                TextView textView = (TextView) PicturePreviewActivity.this._$_findCachedViewById(ViewIds.tv);
                textView.setText((i + 1) + "/" + PicturePreviewActivity.this.getPicPaths().size());
            }
        });
    }

    /**
     * Serves a fixed list of fragments. a() returns the list size, and f(int) returns the fragment
     * at that index, so an index outside the list throws from List.get.
     */
    public final class PreviewPagerAdapter extends p {
        private final List<Fragment> fragments;

        public PreviewPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> list) {
            super(fragmentManager);
            // Keeps the caller's list itself, not a copy. The cast only widens the element type
            // for reading.
            this.fragments = (List<Fragment>) list;
        }

        @Override
        public int a() {
            return this.fragments.size();
        }

        @Override
        public Fragment f(int i) {
            return this.fragments.get(i);
        }
    }

    /**
     * Returns the live list. Changing it changes the total that the listener shows.
     */
    public final ArrayList<String> getPicPaths() {
        return this.picPaths;
    }

    @Subscribe
    public void onReceiveMessage(EventBean busEvent) {
        // Every other code is ignored.
        if (busEvent.getCode() == 401) {
            finish();
        }
    }
}
