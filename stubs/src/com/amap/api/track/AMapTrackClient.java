// Small working replacement of AMap's track service and its client: terminals, tracks and the points
// gathered from Android's LocationManager are kept in memory for the process; answers come on the
// main thread. Each gathered point is also uploaded to the track service's REST host, where the
// terminal search and the backend read each terminal's latest point.
package com.amap.api.track;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.track.query.entity.LatestPoint;
import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackRequest;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.DistanceRequest;
import com.amap.api.track.query.model.DistanceResponse;
import com.amap.api.track.query.model.HistoryTrackRequest;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.LatestPointRequest;
import com.amap.api.track.query.model.LatestPointResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps terminals in a static map that every client shares, with ids drawn from one counter used
 * by both terminals and tracks. startTrack binds one terminal, and startGather then listens to GPS
 * and network fixes at the set interval, storing and uploading each fix until stopTrack ends both.
 * Every answer is posted to the main looper, so listeners run only after the calling method has
 * returned.
 */
public class AMapTrackClient {
    private static final int START_TRACK_FAILED = 2004;
    private static final int START_TRACK_SUCCEED = 2005;
    private static final int START_TRACK_ALREADY_STARTED = 2006;
    private static final int START_GATHER_FAILED = 2008;
    private static final int START_GATHER_ALREADY_STARTED = 2009;
    private static final int START_GATHER_SUCCEED = 2010;
    private static final int STOP_TRACK_FAILED = 2012;
    private static final int STOP_GATHER_SUCCEED = 2013;
    private static final int STOP_TRACK_SUCCEED = 2014;

    // The service side: terminals by id, each with the points gathered for it.
    private static final Map<Long, Terminal> terminals = new HashMap<>();
    private static long lastId;
    private static final OkHttpClient http = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LocationManager locationManager;
    private final LocationListener gatherListener = this::gather;
    private long gatherIntervalMillis = 5000;
    private Terminal tracked;
    private boolean gathering;
    private long trackId;

    private static class Terminal {
        final long sid;
        final String name;
        final List<Gathered> points = new ArrayList<>();

        Terminal(long sid, String name) {
            this.sid = sid;
            this.name = name;
        }
    }

    private static class Gathered {
        final long time;
        final double lat;
        final double lng;
        final long trackId;

        Gathered(long time, double lat, double lng, long trackId) {
            this.time = time;
            this.lat = lat;
            this.lng = lng;
            this.trackId = trackId;
        }
    }

    public AMapTrackClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The pack interval is ignored here, unlike the AMap SDK, which uses it to time its batched
     * uploads; this stub uploads each fix on its own.
     */
    public void setInterval(int gatherIntervalSeconds, int packIntervalSeconds) {
        gatherIntervalMillis = gatherIntervalSeconds * 1000L;
    }

    /**
     * The cache size is ignored here, while the AMap SDK uses it to bound its local store of
     * points it has not yet sent.
     */
    public void setCacheSize(int sizeMb) {
    }

    /**
     * The mode is ignored here, and startGather always asks for both GPS and network updates,
     * while the AMap SDK picks its location source from it.
     */
    public void setLocationMode(int mode) {
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public void queryTerminal(QueryTerminalRequest request, OnTrackListener listener) {
        long tid = findTerminal(request.getSid(), request.getTerminal());
        mainHandler.post(() -> listener.onQueryTerminalCallback(new QueryTerminalResponse(true, tid, "")));
    }

    public void addTerminal(AddTerminalRequest request, OnTrackListener listener) {
        AddTerminalResponse response;
        if (findTerminal(request.getSid(), request.getTerminal()) > 0) {
            response = new AddTerminalResponse(false, 0, "终端已存在");
        } else {
            long tid = ++lastId;
            terminals.put(tid, new Terminal(request.getSid(), request.getTerminal()));
            response = new AddTerminalResponse(true, tid, "");
        }
        mainHandler.post(() -> listener.onCreateTerminalCallback(response));
    }

    public void startTrack(TrackParam param, OnTrackLifecycleListener listener) {
        Terminal terminal = param == null ? null : terminal(param.sid, param.tid);
        if (terminal == null) {
            mainHandler.post(() -> listener.onStartTrackCallback(START_TRACK_FAILED, "终端不存在"));
        } else if (tracked != null) {
            mainHandler.post(() -> listener.onStartTrackCallback(START_TRACK_ALREADY_STARTED, "服务已启动"));
        } else {
            tracked = terminal;
            mainHandler.post(() -> listener.onStartTrackCallback(START_TRACK_SUCCEED, "服务启动成功"));
        }
    }

    public void startGather(OnTrackLifecycleListener listener) {
        if (tracked == null) {
            mainHandler.post(() -> listener.onStartGatherCallback(START_GATHER_FAILED, "服务未启动"));
        } else if (gathering) {
            mainHandler.post(() -> listener.onStartGatherCallback(START_GATHER_ALREADY_STARTED, "采集已启动"));
        } else {
            gathering = true;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gatherIntervalMillis, 0f, gatherListener, Looper.getMainLooper());
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, gatherIntervalMillis, 0f, gatherListener, Looper.getMainLooper());
            mainHandler.post(() -> listener.onStartGatherCallback(START_GATHER_SUCCEED, "采集启动成功"));
        }
    }

    public void stopTrack(TrackParam param, OnTrackLifecycleListener listener) {
        if (tracked == null) {
            mainHandler.post(() -> listener.onStopTrackCallback(STOP_TRACK_FAILED, "服务未启动"));
            return;
        }
        if (gathering) {
            gathering = false;
            locationManager.removeUpdates(gatherListener);
            mainHandler.post(() -> listener.onStopGatherCallback(STOP_GATHER_SUCCEED, "采集已停止"));
        }
        tracked = null;
        mainHandler.post(() -> listener.onStopTrackCallback(STOP_TRACK_SUCCEED, "服务已停止"));
    }

    public void addTrack(AddTrackRequest request, OnTrackListener listener) {
        boolean known = terminal(request.getSid(), request.getTid()) != null;
        AddTrackResponse response = new AddTrackResponse(known, known ? ++lastId : 0);
        mainHandler.post(() -> listener.onAddTrackCallback(response));
    }

    public void queryHistoryTrack(HistoryTrackRequest request, OnTrackListener listener) {
        // The request is never read and the response is always empty, unlike the AMap SDK, which
        // answers with the stored points of the track.
        mainHandler.post(() -> listener.onHistoryTrackCallback(new HistoryTrackResponse()));
    }

    public void queryLatestPoint(LatestPointRequest request, OnTrackListener listener) {
        Terminal terminal = terminal(request.getSid(), request.getTid());
        LatestPointResponse response;
        if (terminal == null) {
            response = new LatestPointResponse(false, null);
        } else if (terminal.points.isEmpty()) {
            response = new LatestPointResponse(true, null);
        } else {
            Gathered last = terminal.points.get(terminal.points.size() - 1);
            response = new LatestPointResponse(true, new LatestPoint(new Point(last.lat, last.lng)));
        }
        mainHandler.post(() -> listener.onLatestPointCallback(response));
    }

    public void queryDistance(DistanceRequest request, OnTrackListener listener) {
        Terminal terminal = terminal(request.getSid(), request.getTid());
        DistanceResponse response;
        if (terminal == null) {
            response = new DistanceResponse(false, 0);
        } else {
            double distance = 0;
            Gathered previous = null;
            float[] segment = new float[1];
            for (Gathered point : terminal.points) {
                if (point.time < request.getStartTime() || point.time > request.getEndTime()
                        || (request.getTrackId() != 0 && point.trackId != request.getTrackId())) {
                    continue;
                }
                if (previous != null) {
                    Location.distanceBetween(previous.lat, previous.lng, point.lat, point.lng, segment);
                    distance += segment[0];
                }
                previous = point;
            }
            response = new DistanceResponse(true, distance);
        }
        mainHandler.post(() -> listener.onDistanceCallback(response));
    }

    private void gather(Location location) {
        if (gathering) {
            tracked.points.add(new Gathered(location.getTime(), location.getLatitude(), location.getLongitude(), trackId));
            upload(tracked, location);
        }
    }

    private static void upload(Terminal terminal, Location location) {
        FormBody form = new FormBody.Builder()
                .add("sid", String.valueOf(terminal.sid))
                .add("terminal", terminal.name)
                .add("location", location.getLongitude() + "," + location.getLatitude())
                .build();
        http.newCall(new Request.Builder().url("https://tsapi.amap.com/v1/track/point/upload").post(form).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    private static long findTerminal(long sid, String name) {
        for (Map.Entry<Long, Terminal> entry : terminals.entrySet()) {
            if (entry.getValue().sid == sid && Objects.equals(entry.getValue().name, name)) {
                return entry.getKey();
            }
        }
        return 0;
    }

    private static Terminal terminal(long sid, long tid) {
        Terminal terminal = terminals.get(tid);
        return terminal != null && terminal.sid == sid ? terminal : null;
    }
}
