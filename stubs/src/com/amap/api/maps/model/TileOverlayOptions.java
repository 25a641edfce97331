// Stand-in for AMap's TileOverlayOptions (renderer).
package com.amap.api.maps.model;

public class TileOverlayOptions {
    private HeatmapTileProvider tileProvider;

    /**
     * Takes only a HeatmapTileProvider here, while AMap's TileOverlayOptions.tileProvider accepts
     * any TileProvider.
     */
    public TileOverlayOptions tileProvider(HeatmapTileProvider provider) {
        tileProvider = provider;
        return this;
    }
}
