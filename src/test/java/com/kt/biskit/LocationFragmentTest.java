/*
 * Opens MainActivity's map tab with the saved company and checks the camera, the marker and the
 * location-permission flow on the sample database, passing permission answers straight to
 * MainActivity.onRequestPermissionsResult.
 */
package com.kt.biskit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

public class LocationFragmentTest extends BiskitHarness {
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private MainActivity activity;

    private GoogleMap openMap() throws Exception {
        saveCompany();
        activity = start(MainActivity.class);
        ((ViewPager) activity.findViewById(R.id.vp_pager)).setCurrentItem(2);
        settle();
        return ((LocationFragment) activity.arrFragments[2]).mMap;
    }

    @Test
    public void theMapStandsOnTheCompanyAndAsksForLocation() throws Exception {
        GoogleMap map = openMap();
        // 35.506, 129.425 is the sample company's position, reached through
        // MainActivity.initLatLng.
        assertEquals(35.506, map.getCameraTarget().latitude, 0);
        assertEquals(129.425, map.getCameraTarget().longitude, 0);
        assertEquals(1, map.getMarkers().size());
        assertEquals(129.425, map.getMarkers().get(0).getPosition().longitude, 0);

        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.PERMISSION_REQUEST_CODE, request.requestCode);
        assertArrayEquals(LOCATION, request.requestedPermissions);
        // Without the permissions, the request carries MainActivity's code and both permissions,
        // fine before coarse, and the my-location layer stays off.
        assertFalse(map.isMyLocationEnabled());
    }

    @Test
    public void aRefusalIsToldAndFinishes() throws Exception {
        openMap();
        // Two denials make MainActivity show a toast and finish.
        activity.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST_CODE, LOCATION,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("권한사용을 동의해주셔야 이용이 가능합니다", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGrantAsksNothingMore() throws Exception {
        openMap();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting at application level and then answering yes must trigger no further request:
        // the last recorded request stays the same object.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(MainActivity.PERMISSION_REQUEST_CODE, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withLocationGrantedTheMapShowsMyLocation() throws Exception {
        // Granted before the map opens, the my-location layer turns on and no request is ever
        // made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        assertTrue(openMap().isMyLocationEnabled());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
