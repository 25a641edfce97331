// Stand-in for AMap's CameraPosition (renderer): where the map looks.
package com.amap.api.maps.model;

public final class CameraPosition {
    private final LatLng target;
    private final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
