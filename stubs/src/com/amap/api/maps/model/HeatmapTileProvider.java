// Stand-in for AMap's HeatmapTileProvider (renderer): holds the points of a heat map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Only holds points; AMap's provider draws heat-map tiles from them.
 */
public class HeatmapTileProvider {
    private final List<LatLng> data;

    private HeatmapTileProvider(List<LatLng> data) {
        this.data = data;
    }

    public static class Builder {
        private final List<LatLng> data = new ArrayList<>();

        public Builder data(Collection<LatLng> points) {
            data.addAll(points);
            return this;
        }

        public HeatmapTileProvider build() {
            return new HeatmapTileProvider(data);
        }
    }
}
