// Stand-in for the HERE SDK's SupportMapFragment, written from the app's caller (heremap/HereNavigationActivity): init starts the stand-in engine and gives a Map.
package com.here.android.mpa.mapping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;

public class SupportMapFragment extends Fragment {
    private Map map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare view that draws nothing; the HERE SDK fragment shows the rendered map in this
        // view.
        return new MapView(inflater.getContext(), null);
    }

    public void init(OnEngineInitListener listener) {
        MapEngine.getInstance().init(new ApplicationContext(requireContext()), error -> {
            if (error == OnEngineInitListener.Error.NONE) {
                map = new Map();
                View view = getView();
                if (view instanceof MapView) ((MapView) view).setMap(map);
            }
            listener.onEngineInitializationCompleted(error);
        });
    }

    public Map getMap() {
        return map;
    }
}
