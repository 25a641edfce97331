/*
 * Drives one track-upload session on the AMap track service. init creates a single client and
 * keeps the context weakly. startGather looks up the terminal by name, creating it when absent,
 * and the terminal callback then starts the track. A running track starts location gathering and
 * registers a screen-state receiver that carries a partial wake lock, and a stopped track clears
 * the flags and unregisters it. All queries share one listener, and each query kind stores only
 * its latest caller's block, so earlier callers of the same kind are not answered.
 */
package com.norvaria.driver.manager

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import android.preference.PreferenceManager

import com.amap.api.track.AMapTrackClient
import com.amap.api.track.OnTrackLifecycleListener
import com.amap.api.track.TrackParam
import com.amap.api.track.query.entity.Point
import com.amap.api.track.query.model.AddTerminalRequest
import com.amap.api.track.query.model.AddTerminalResponse
import com.amap.api.track.query.model.AddTrackRequest
import com.amap.api.track.query.model.AddTrackResponse
import com.amap.api.track.query.model.DistanceRequest
import com.amap.api.track.query.model.DistanceResponse
import com.amap.api.track.query.model.HistoryTrackRequest
import com.amap.api.track.query.model.HistoryTrackResponse
import com.amap.api.track.query.model.LatestPointRequest
import com.amap.api.track.query.model.LatestPointResponse
import com.amap.api.track.query.model.OnTrackListener
import com.amap.api.track.query.model.ParamErrorResponse
import com.amap.api.track.query.model.QueryTerminalRequest
import com.amap.api.track.query.model.QueryTerminalResponse
import com.amap.api.track.query.model.QueryTrackResponse
import com.norvaria.driver.TrackReceiver
import com.norvaria.driver.util.myToast

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

import org.jetbrains.anko.powerManager

object TrackManager {

    /**
     * Service id sent with every request built here. It is public and mutable, so a change only
     * affects requests made afterwards, not a TrackParam already started.
     */
    var serviceId = 94498L
    /**
     * Set only by the query-terminal or create-terminal callbacks and null until then, which
     * queryLatestPoint and queryTrackDistance check before building requests.
     */
    private var terminalId: Long? = null
    private var terminalName: String? = null

    private var trackReceiver: TrackReceiver? = null
    /**
     * Created on the first registration and handed to the receiver, then reused by every later
     * registration.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Built only by the first init call, so a later init with another context keeps the first
     * client.
     */
    internal var trackClient: AMapTrackClient? = null
    private var trackParam: TrackParam? = null
    /**
     * Weak so this object does not hold the context alive; each use calls get() again and skips
     * its work once the context is gone.
     */
    internal var wrContext: WeakReference<Context>? = null

    /**
     * Set by the lifecycle callbacks: isTrackStarted on start-track status 2005, 2006 or 2007, and
     * isGatherStarted on gather status 2009 or 2010. Both are cleared on stop-track status 2014.
     */
    internal var isTrackStarted = false
    internal var isGatherStarted = false

    /**
     * Backs getTag; incrementAndGet gives each call a new value, starting at 1.
     */
    private val sequenceGenerator = AtomicInteger()
    /**
     * Starts as a no-op, so an add-track answer that arrives with no stored caller is dropped.
     */
    private var onAddTrackResult = fun(_: Long) {}

    /**
     * Rebinds the context and terminal name on every call, but only the first call creates and
     * configures the client with interval arguments 2 and 10, cache size 50 and location mode 1.
     */
    fun init(context: Context, terminalName: String) {
        wrContext = WeakReference(context)
        this.terminalName = terminalName

        if (trackClient == null) {
            trackClient = AMapTrackClient(context)
            trackClient?.setInterval(2, 10)
            trackClient?.setCacheSize(50)

            trackClient?.setLocationMode(1)
        }

    }

    /**
     * The registered flag lives in default SharedPreferences, so it outlives this object and the
     * process. Registration is skipped while it reads true and this process holds the receiver, and
     * unregisterPowerReceiver is what clears it.
     */
    internal fun registerReceiver() {
        // The result is null when the context has been collected, and null counts as not
        // registered.
        val isReceiverRegister = wrContext?.get()
            ?.let {
                PreferenceManager.getDefaultSharedPreferences(it)
                    ?.getBoolean("isRegisterReceiver", false)
            }
        // A true flag alone does not skip registration: in a new process the flag can still read
        // true while trackReceiver is null, so registration goes ahead.
        if (isReceiverRegister == true && trackReceiver != null) {
            return
        }
        if (wakeLock == null) {
            // The wake lock is only created here and given its tag; nothing here acquires it.
            wakeLock = wrContext?.get()?.powerManager?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "track_upload")
        }
        if (trackReceiver == null) {
            // The receiver is built once and keeps this same wake lock for its life.
            trackReceiver = TrackReceiver(wakeLock)
        }
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        // Listens for screen off, screen on and user present; nothing is registered if the context
        // is gone.
        wrContext?.get()
            ?.registerReceiver(trackReceiver, filter)

        wrContext?.get()?.let {
            PreferenceManager.getDefaultSharedPreferences(it)
                ?.edit()
                ?.putBoolean("isRegisterReceiver", true)
                ?.apply()
        }
    }

    /**
     * Unregisters only when the stored flag reads true. The receiver object is kept, so the next
     * registerReceiver reuses it.
     */
    internal fun unregisterPowerReceiver() {
        val isReceiverRegister = wrContext?.get()
            ?.let {
                PreferenceManager.getDefaultSharedPreferences(it)
                    ?.getBoolean("isRegisterReceiver", false)
            }
        if (isReceiverRegister == true) {
            if (trackReceiver != null)
                wrContext?.get()
                    ?.unregisterReceiver(trackReceiver)
            println("TrackManager.unregisterPowerReceiver")
            // The flag is cleared even when trackReceiver is null, which resets a flag left by an
            // earlier process.
            PreferenceManager.getDefaultSharedPreferences(wrContext?.get()!!)
                .edit()
                .putBoolean("isRegisterReceiver", false)
                .apply()
        }
    }

    /**
     * Does not gather directly. It queries the terminal by name, and the callbacks then start the
     * track, which in turn starts gathering. A missing or empty name, as before init, shows a
     * toast and sends nothing.
     */
    fun startGather() {
        if (terminalName.isNullOrEmpty()) {
            wrContext?.get()
                ?.let { it.myToast("\u8f68\u8ff9\u670d\u52a1\u521d\u59cb\u5316\u5f02\u5e38") }
            return
        } else {
            val queryRequest = QueryTerminalRequest(serviceId, terminalName)
            trackClient?.queryTerminal(queryRequest, trackListener)
        }
    }

    /**
     * Passes the param saved by the terminal callbacks; the lifecycle listener clears the flags
     * when status 2014 comes back.
     */
    fun stopGather() {
        trackClient?.stopTrack(trackParam, onTrackLifecycleListener)
    }

    /**
     * Only one block is kept, so a second call before the first answer replaces the earlier block.
     * The block gets the new track's id, or 0 when the track could not be added.
     * The non-null terminalId holds because isGatherStarted can only become true after a terminal
     * callback has set it.
     */
    fun addTrack(block: (Long) -> Unit) {
        if (isGatherStarted) {

            onAddTrackResult = block

            val addTrackRequest = AddTrackRequest(serviceId, terminalId!!)
            trackClient?.addTrack(addTrackRequest, trackListener)
        } else {
            wrContext?.get()
                ?.let { it.myToast("\u7f51\u7edc\u5f02\u5e38 ErrorCode: #100") }
        }

    }

    /**
     * Acts only while the track is started, and sets the id only when it differs from the client's
     * current one. With no client, nothing is called.
     */
    fun uploadToTrack(trackId: Long) {
        if (isTrackStarted) {
            if (trackClient == null || trackClient?.trackId != trackId) {
                trackClient?.setTrackId(trackId)
            }
        }
    }


    private fun getTag(): Int {
        return sequenceGenerator.incrementAndGet()
    }

    //查询终端id，创建终端
    private val trackListener = object : OnTrackListener {
        // An existing terminal has its tid taken and the track started at once. A missing terminal
        // is created with the same name, and this listener is passed along so
        // onCreateTerminalCallback continues the chain. A failed query is only printed, so nothing
        // starts.
        override fun onQueryTerminalCallback(queryTerminalResponse: QueryTerminalResponse) {
            if (queryTerminalResponse.isSuccess) {
                if (queryTerminalResponse.isTerminalExist) {
                    println("TrackManager.onQueryTerminalCallback tid => ${queryTerminalResponse.tid}")
                    terminalId = queryTerminalResponse.tid
                    // Kept in a field because stopGather hands this same object to stopTrack.
                    trackParam = TrackParam(serviceId, terminalId!!)
                    trackClient?.startTrack(trackParam, onTrackLifecycleListener)

                } else {
                    val addTerminalRequest = AddTerminalRequest(terminalName, serviceId)
                    trackClient?.addTerminal(addTerminalRequest, this)
                }

            } else {
                println("TrackManager.onQueryTerminalCallback error =>" + queryTerminalResponse.errorMsg)
            }

        }

        // Follows the existing-terminal branch above, using the new tid, so both paths end at
        // startTrack.
        override fun onCreateTerminalCallback(addTerminalResponse: AddTerminalResponse) {
            if (addTerminalResponse.isSuccess) {
                println("TrackManager.onCreateTerminalCallback tid => " + addTerminalResponse.tid)
                terminalId = addTerminalResponse.tid
                trackParam = TrackParam(serviceId, terminalId!!)
                trackClient?.startTrack(trackParam, onTrackLifecycleListener)

            } else {
                println("TrackManager.onCreateTerminalCallback error => " + addTerminalResponse.errorMsg)
            }

        }

        // Hands the result to the block stored by queryTrackDistance or testTrackDistance; a
        // failure is passed on as 0.0.
        override fun onDistanceCallback(distanceResponse: DistanceResponse) {
            if (distanceResponse.isSuccess) {
                println("TrackManager.onDistanceCallback success => " + distanceResponse.distance)
                onDistanceResponse(distanceResponse.distance)
            } else {
                println("TrackManager.onDistanceCallback other error")
                onDistanceResponse(0.0)
            }
        }

        override fun onHistoryTrackCallback(historyTrackResponse: HistoryTrackResponse?) {


        }


        //查询轨迹
        override fun onQueryTrackCallback(queryTrackResponse: QueryTrackResponse) {


        }

        //添加轨迹
        override fun onAddTrackCallback(addTrackResponse: AddTrackResponse) {
            // The client is switched to the new track before the caller hears of it. On failure
            // the stored block gets 0, the id of no track.
            if (addTrackResponse.isSuccess) {
                val trid = addTrackResponse.trid
                println("TrackManager.onAddTrackCallback trid => $trid")
                trackClient?.setTrackId(trid)
                onAddTrackResult(trid)

            } else {
                onAddTrackResult(0)
            }
        }

        //获取最后一个点位
        override fun onLatestPointCallback(pointResponse: LatestPointResponse?) {
            // A null response, a failed response and a missing point all reach the caller as null;
            // the point is printed only when present.
            if (pointResponse != null && pointResponse.isSuccess) {
                pointResponse.latestPoint?.point?.apply {
                    println("TrackManager.onLatestPointCallback success => $lat,$lng")
                }
                onLatestPointResponse(pointResponse.latestPoint?.point)
            } else {
                println("TrackManager.onLatestPointCallback other error")
                onLatestPointResponse(null)
            }
        }

        override fun onParamErrorCallback(paramErrorResponse: ParamErrorResponse?) {

        }


    }


    /**
     * 轨迹启停回调监听器
     */
    private val onTrackLifecycleListener: OnTrackLifecycleListener by lazy {
        // Built lazily, on the first startTrack or stopTrack call that passes it.
        object : OnTrackLifecycleListener {
            override fun onBindServiceCallback(status: Int, message: String?) {

            }


            /**
             * Only statuses 2010 and 2009 set isGatherStarted; any other status is printed and
             * leaves the flag as it was.
             */
            override fun onStartGatherCallback(status: Int, message: String?) {
                println("TrackManager.onStartGatherCallback => $status $message")
                when (status) {
                    2010 -> {
                        println("TrackManager.\u5b9a\u4f4d\u91c7\u96c6\u542f\u52a8\u6210\u529f")
                        isGatherStarted = true
                    }
                    2009 -> {
                        println("TrackManager.\u5b9a\u4f4d\u91c7\u96c6\u5df2\u7ecf\u542f\u52a8")
                        isGatherStarted = true
                    }
                }
            }

            override fun onStartTrackCallback(status: Int, errInfo: String?) {
                println("TrackManager.onStartTrackCallback => $status $errInfo")
                when (status) {
                    // All three statuses count as a running track: the flag is set, gathering
                    // starts with this same listener, and the screen receiver is registered. Any
                    // other status shows a toast with the error text and starts nothing.
                    2007, 2005, 2006 ->
                    { // 服务已经启动
                        println("TrackManager.\u8f68\u8ff9\u670d\u52a1\u542f\u52a8\u6210\u529f")
                        isTrackStarted = true
                        trackClient?.startGather(this)
                        registerReceiver()
                    }
                    else -> {
                        wrContext?.get()
                            ?.let { it.myToast("\u8f68\u8ff9\u4e0a\u62a5\u670d\u52a1\u542f\u52a8\u5f02\u5e38" + errInfo) }
                        println("TrackManager.onStartTrackCallback" + errInfo)
                    }
                }
            }

            override fun onStopTrackCallback(status: Int, msg: String?) {
                // Only status 2014 clears both flags and unregisters the receiver; stopGather here
                // calls stopTrack again with the same param.
                if (status == 2014) {
                    println("TrackManager.\u8f68\u8ff9\u670d\u52a1\u5df2\u505c\u6b62")
                    stopGather()
                    isTrackStarted = false
                    isGatherStarted = false
                    unregisterPowerReceiver()
                }
            }

            override fun onStopGatherCallback(status: Int, message: String?) {
                // Status 2013 clears only the gather flag and leaves isTrackStarted set.
                if (status == 2013) {
                    println("TrackManager.\u5b9a\u4f4d\u91c7\u96c6\u5df2\u505c\u6b62")
                    isGatherStarted = false
                }
            }


        }
    }


    //查询坐标
    private lateinit var onLatestPointResponse: (Point?) -> Unit

    //查询轨迹里程
    private lateinit var onDistanceResponse: (Double) -> Unit

    /**
     * Uses the caller's ids rather than this object's serviceId and terminalId, so it needs no
     * prior terminal lookup; the answer goes to the shared listener.
     */
    fun queryHistoryTrack(sid: Long, tid: Long, startTime: Long, endTime: Long, correction: Int, recoup: Int, gap: Int, order: Int, page: Int, pageSize: Int, accuracy: String) {
        //构建请求
        val mRequest = HistoryTrackRequest(sid, tid, startTime, endTime, correction, recoup, gap, order, page, pageSize, accuracy)
        //发起请求
        trackClient?.queryHistoryTrack(mRequest, trackListener)
    }

    /**
     * While no terminal id is known, nothing is sent and onResult is never called. Otherwise the
     * block replaces any earlier one.
     */
    fun queryLatestPoint(onResult: (Point?) -> Unit) {
        if (terminalId != null) {
            onLatestPointResponse = onResult
            //构建请求
            val request = LatestPointRequest(serviceId, terminalId!!)
            //发起请求
            trackClient?.queryLatestPoint(request, trackListener)
        }
    }


    /**
     *  查询轨迹里程
     *  isCorrect 是否纠偏
     */
    fun queryTrackDistance(startTime: Long, endTime: Long, trackId: Long, isCorrect: Boolean = true, onResult: (Double) -> Unit) {
        // With isCorrect the request carries the extra arguments 1, 1 and 500; without it only the
        // time range and track id are sent. With no terminal id yet, onResult is not stored and
        // startGather runs, so the caller gets no distance and must ask again once the terminal is
        // known.
        if (terminalId != null) {
            onDistanceResponse = onResult
            //构建请求
            val request = if (isCorrect) DistanceRequest(serviceId, terminalId!!, startTime, endTime, trackId, 1, 1, 500) else DistanceRequest(serviceId, terminalId!!, startTime, endTime, trackId)
            //发起请求
            trackClient?.queryDistance(request, trackListener)
        } else {
            //初始化terminalId
            startGather()
        }
    }

    fun testTrackDistance(context: Context, onResult: (Double) -> Unit) {
        onDistanceResponse = onResult
        // Uses fixed terminal, time and track values and a separate client built from the given
        // context, not trackClient. The answer still reaches onResult through the shared listener.
        val request = DistanceRequest(serviceId,193783548,1570060250000,1570061772000,54956)
        var c = AMapTrackClient(context)
        c.queryDistance(request, trackListener)
    }
}
