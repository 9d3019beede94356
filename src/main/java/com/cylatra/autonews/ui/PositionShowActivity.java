/*
 * Shows a single location on an AMap map. onCreate reads latitude, longitude and address from the
 * intent, defaulting to 0.0 and null, and registers for the map-loaded event. Only once the map
 * has loaded does onMapLoaded set the zoom, center the camera and add a marker. That marker's info
 * window, built by this class as the InfoWindowAdapter, shows the address. The activity forwards
 * its own lifecycle calls to the MapView.
 */
package com.cylatra.autonews.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.cylatra.autonews.R;
import com.cylatra.autonews.ui.base.BaseActivity;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.MyLogUtil;

/**
 * 
 * 显示地图
 * 
 */
@SuppressLint("InflateParams")
public class PositionShowActivity extends BaseActivity implements
        AMap.InfoWindowAdapter, AMap.OnMapLoadedListener{
    private MapView mapView;
    private AMap aMap;
    private Marker geoMarker;
    private double latitude = 0.0, longitude = 0.0;
    private String address;
    private LatLng mLatLng = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
        setContentView(R.layout.position_show);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView receives onCreate with the saved state before getMap is called; onResume,
        // onPause, onSaveInstanceState and onDestroy forward likewise.
        mapView.onCreate(savedInstanceState);
        
        initTitleBarWithStringBtn("", null);

        latitude = getIntent().getDoubleExtra(ConstantUtil.INTENT_PARAM_LATITUDE, 0.0);
        longitude = getIntent().getDoubleExtra(ConstantUtil.INTENT_PARAM_LONGITUDE, 0.0);
        address = getIntent().getStringExtra(ConstantUtil.INTENT_PARAM_ADDRESS);
        MyLogUtil.i("latitude = " + latitude);
        MyLogUtil.i("longitude = " + longitude);
        MyLogUtil.i("address = " + address);
        
        
        // With missing extras both values stay 0.0, so the map then centers on latitude 0,
        // longitude 0.
        mLatLng = new LatLng(latitude, longitude);

        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(this);
    }


    /**
     * 往地图上添加marker
     */
    private void addMarkersToMap() {
        // Anchored at its center, hue 240, and titled with the address. A non-null title is what
        // makes render fill in the address.
        geoMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .title(address)
                .icon(BitmapDescriptorFactory
                        .defaultMarker(240.0f)));
        geoMarker.setPosition(mLatLng);
        geoMarker.showInfoWindow();
    }
    

    /**
     * 在当前坐标添加带应用名称的marker
     */
    public void drawMarkers() {
        // Unlike addMarkersToMap, this marker is titled with the app name, yet render still
        // displays the address field for it.
        Marker marker = aMap.addMarker(new MarkerOptions()
                .position(mLatLng)
                .title(getString(R.string.app_name))
                .icon(BitmapDescriptorFactory
                        .defaultMarker(210.0f)));
        marker.showInfoWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public View getInfoContents(Marker marker) {
        View infoContent = getLayoutInflater().inflate(
                R.layout.position_custom_info, null);
        render(marker, infoContent);
        return infoContent;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(
                R.layout.position_custom_info, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    public void render(Marker marker, View view) {
            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.address));
            // Any non-null title leads to the activity's address being shown, not the marker's own
            // title.
            if (title != null) {
                titleUi.setText(address);
            }
    }

    @Override
    public void onMapLoaded() {  
        MyLogUtil.i("onMapLoaded");
        aMap.getUiSettings().setScaleControlsEnabled(true);
        // The adapter is set before the marker is added, so the info window shown by
        // addMarkersToMap uses the custom layout.
        aMap.setInfoWindowAdapter(PositionShowActivity.this);  
        // Zoom is applied first and then the center, as two separate camera moves.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(ConstantUtil.GAODE_POSITION_ZOOM));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng));
        addMarkersToMap();
    }
}
