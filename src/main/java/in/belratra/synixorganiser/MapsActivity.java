/*
 * Shows one titled marker on a Google Map at coordinates passed in the starting intent, then zooms
 * the camera onto it. onCreate reads the extras and asks the map fragment for the map
 * asynchronously, and onMapReady places the marker once the map exists. The connection and
 * location callbacks have empty bodies.
 */
package in.belratra.synixorganiser;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    Double latt, lonn;
    String titl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // A missing extra falls back to 1, so absent coordinates put the marker at latitude 1.0,
        // longitude 1.0.
        latt = getIntent().getDoubleExtra("latt", 1);
        lonn = getIntent().getDoubleExtra("lonn", 1);
        // The marker title is null when no "name" extra was sent.
        titl = getIntent().getStringExtra("name");


        // obtain the map fragment and request to notify when the map is ready to be used
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Requires a SupportMapFragment with id map in activity_maps; the map is delivered to
        // onMapReady on this activity.
        supportMapFragment.getMapAsync(this);
    }

    private GoogleMap mMap;

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // put a marker to location given by the input


        mMap = googleMap;


        // Add a marker and move the camera

        LatLng latLng = new LatLng(latt, lonn);
        mMap.addMarker(new MarkerOptions().position(latLng).title(titl));
        // The instant move centres the map first, then the animation zooms to level 17 on the same
        // point.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {


    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
