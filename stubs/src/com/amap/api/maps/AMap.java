// Stand-in for AMap's map controller (renderer): keeps settings, camera and overlays in memory and
// passes the location source's fixes on to the location listener.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<TileOverlayOptions> tileOverlays = new ArrayList<>();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private CameraPosition cameraPosition;
    private float maxZoomLevel = 19f;
    private float minZoomLevel = 3f;
    private boolean showBuildings;
    private int myLocationType;
    private LocationSource locationSource;
    private LocationSource activeSource;
    private boolean myLocationEnabled;
    private boolean destroyed;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnCameraChangeListener onCameraChangeListener;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /**
     * Only stored; nothing here draws the map, while in AMap these settings change what is drawn.
     */
    public void showBuildings(boolean show) {
        showBuildings = show;
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public void setMaxZoomLevel(float zoom) {
        maxZoomLevel = zoom;
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    public void setMinZoomLevel(float zoom) {
        minZoomLevel = zoom;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
        updateLocationSource();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationSource();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once, with zoom clamped between the min and max levels, and both
        // callbacks fire synchronously. AMap animates the move and calls onCameraChange during it
        // before onCameraChangeFinish.
        cameraPosition = new CameraPosition(update.target, Math.max(minZoomLevel, Math.min(maxZoomLevel, update.zoom)));
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
            onCameraChangeListener.onCameraChangeFinish(cameraPosition);
        }
    }

    public void addTileOverlay(TileOverlayOptions options) {
        tileOverlays.add(options);
    }

    /**
     * Markers and tile overlays are only kept in lists and nothing is drawn. No Marker is returned
     * here, unlike AMap.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void clear() {
        tileOverlays.clear();
        markers.clear();
    }

    void destroy() {
        destroyed = true;
        updateLocationSource();
    }

    private void updateLocationSource() {
        boolean wanted = myLocationEnabled && locationSource != null && !destroyed;
        if (wanted && activeSource == null) {
            activeSource = locationSource;
            activeSource.activate(location -> {
                if (onMyLocationChangeListener != null) {
                    onMyLocationChangeListener.onMyLocationChange(location);
                }
            });
        } else if (!wanted && activeSource != null) {
            activeSource.deactivate();
            activeSource = null;
        }
    }
}
