// Stand-in for play-services-maps' GoogleMap (com.google.android.gms.maps): no tiles are drawn; the
// map's view shows its markers and camera as text.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {
    private final TextView view;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;

    GoogleMap(TextView view) {
        this.view = view;
        render();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        render();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (update.zoom != null) zoom = update.zoom;
        render();
    }

    /** Moves at once: there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void render() {
        StringBuilder sb = new StringBuilder();
        for (Marker m : markers) {
            sb.append("Marker: ").append(m.getTitle()).append(" at ").append(format(m.getPosition())).append('\n');
        }
        sb.append("Camera: ").append(format(target)).append(" zoom ").append(zoom);
        view.setText(sb);
    }

    private static String format(LatLng p) {
        return String.format(Locale.US, "%.6f, %.6f", p.latitude, p.longitude);
    }
}
