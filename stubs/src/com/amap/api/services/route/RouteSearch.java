// Small working replacement of AMap's route search: the drive distance is the great-circle
// distance between the two points times a fixed road factor, answered on the main thread.
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class RouteSearch {
    private static final float ROAD_FACTOR = 1.3f;
    private static final int CODE_SUCCESS = 1000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Makes no network request: the one path is the straight distance times 1.3 (10,000 m gives
     * 13,000 m), always with code 1000.
     */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        LatLonPoint from = query.fromAndTo.from;
        LatLonPoint to = query.fromAndTo.to;
        float[] straight = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), straight);
        DriveRouteResult result = new DriveRouteResult(Collections.singletonList(new DrivePath(straight[0] * ROAD_FACTOR)));
        OnRouteSearchListener target = listener;
        mainHandler.post(() -> {
            if (target != null) {
                target.onDriveRouteSearched(result, CODE_SUCCESS);
            }
        });
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;

        /**
         * Keeps only fromAndTo; mode, passed points and avoid settings are ignored.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }
}
