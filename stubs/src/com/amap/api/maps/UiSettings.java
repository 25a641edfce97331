// Stand-in for AMap's UiSettings (renderer): the map controls, kept as set.
package com.amap.api.maps;

/**
 * Settings are only stored here; AMap applies each change to the map's controls and gestures.
 */
public class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean scaleControlsEnabled;
    private boolean rotateGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean myLocationButtonEnabled;
    private int logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT;

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
    public boolean isScaleControlsEnabled() { return scaleControlsEnabled; }
    public void setScaleControlsEnabled(boolean enabled) { scaleControlsEnabled = enabled; }
    public boolean isRotateGesturesEnabled() { return rotateGesturesEnabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGesturesEnabled = enabled; }
    public boolean isTiltGesturesEnabled() { return tiltGesturesEnabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGesturesEnabled = enabled; }
    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
    public int getLogoPosition() { return logoPosition; }
    public void setLogoPosition(int position) { logoPosition = position; }
}
