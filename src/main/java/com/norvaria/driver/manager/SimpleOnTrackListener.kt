package com.norvaria.driver.manager

import com.amap.api.track.query.model.AddTerminalResponse
import com.amap.api.track.query.model.AddTrackResponse
import com.amap.api.track.query.model.DistanceResponse
import com.amap.api.track.query.model.HistoryTrackResponse
import com.amap.api.track.query.model.LatestPointResponse
import com.amap.api.track.query.model.OnTrackListener
import com.amap.api.track.query.model.ParamErrorResponse
import com.amap.api.track.query.model.QueryTerminalResponse
import com.amap.api.track.query.model.QueryTrackResponse

/**
 * Implements the AMap track query callbacks with empty bodies, so it can be passed where an
 * OnTrackListener is required and every query result is dropped. The class is not open, so it
 * cannot be subclassed to handle a single callback.
 */
class SimpleOnTrackListener : OnTrackListener {
    override fun onQueryTerminalCallback(p0: QueryTerminalResponse?) {
    }

    override fun onHistoryTrackCallback(p0: HistoryTrackResponse?) {
    }

    override fun onAddTrackCallback(p0: AddTrackResponse?) {
    }

    /**
     * Parameter errors are ignored too, so a badly formed query gives no sign here.
     */
    override fun onParamErrorCallback(p0: ParamErrorResponse?) {
    }

    override fun onDistanceCallback(p0: DistanceResponse?) {
    }

    /**
     * The created terminal's response, including its identifiers, is not kept.
     */
    override fun onCreateTerminalCallback(p0: AddTerminalResponse?) {
    }

    override fun onLatestPointCallback(p0: LatestPointResponse?) {
    }

    override fun onQueryTrackCallback(p0: QueryTrackResponse?) {
    }
}
