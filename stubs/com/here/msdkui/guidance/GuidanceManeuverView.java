// Stand-in for HERE MSDK UI's GuidanceManeuverView, written from the app's caller (heremap/HereNavigationActivity): a plain view holding its state.
package com.here.msdkui.guidance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GuidanceManeuverView extends View {
    public static class State {
        // The state with no maneuver data.
        public static final State d = new State(null);

        private final GuidanceManeuverData data;

        public State(GuidanceManeuverData data) {
            this.data = data;
        }
    }

    private State viewState = State.d;

    public GuidanceManeuverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewState(State state) {
        viewState = state;
        invalidate();
    }

    // Highlight colour.
    public void a(int color) {
        setBackgroundColor(color);
    }
}
