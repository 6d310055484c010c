// Stand-in for play-services-maps' SupportMapFragment (com.google.android.gms.maps): a fragment whose
// view is a TextView on which its GoogleMap writes what it shows.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        map = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    /** Calls back on the main thread once the map's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        deliver();
    }

    private void deliver() {
        if (map == null) return;
        final GoogleMap ready = map;
        for (final OnMapReadyCallback callback : pending) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(ready);
                }
            });
        }
        pending.clear();
    }
}
