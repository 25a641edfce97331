/*
 * An open class with empty track lifecycle callbacks, so subclasses override only the ones they
 * need and the rest ignore status and msg.
 */
package com.norvaria.driver.manager

import com.amap.api.track.OnTrackLifecycleListener

open class SimpleTrackLifecycleListener : OnTrackLifecycleListener {
    override fun onStopTrackCallback(status: Int, msg: String?) {
    }

    override fun onStopGatherCallback(status: Int, msg: String?) {
    }

    override fun onBindServiceCallback(status: Int, msg: String?) {
    }

    override fun onStartTrackCallback(status: Int, msg: String?) {
    }

    override fun onStartGatherCallback(status: Int, msg: String?) {
    }
}
