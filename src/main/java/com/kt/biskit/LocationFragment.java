/*
 * Hosts a child map fragment and, once the map is ready, centres it with a marker on the position
 * and name that MainActivity keeps in static fields. It then turns on the my-location layer or
 * asks for fine and coarse location. The request goes through the activity with MainActivity's
 * request code, so the answer arrives in MainActivity, not here.
 */
package com.kt.biskit;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map tab, centred on the company position that MainActivity looked up; asks for the location
 * permissions, whose answer MainActivity handles.
 */
public class LocationFragment extends Fragment implements OnMapReadyCallback {

    GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.fragment_location, container, false);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, once the map has loaded; mMap stays null until then.
        mapFragment.getMapAsync(this);

        return baseView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // MainActivity.initLatLng stays null until the company lookup returns; the map then stays
        // where it is.
        if (MainActivity.initLatLng != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MainActivity.initLatLng, 15));
            mMap.addMarker(new MarkerOptions().position(MainActivity.initLatLng).title(MainActivity.companyName));
        }

        // Both permissions must already be granted; if either is missing, both are requested again
        // and the my-location layer is left off.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    MainActivity.PERMISSION_REQUEST_CODE);
        } else {
            // Only reached with both permissions granted, which setMyLocationEnabled needs to
            // avoid a SecurityException.
            mMap.setMyLocationEnabled(true);
        }
    }
}
