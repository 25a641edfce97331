package com.norvaria.driver.ui

// Creates the navigation callback bound to the journey screen
class NaviInfoCallbackFactory(
    val activity: JourneyActivity
) : () -> NaviInfoCallback {
    /**
     * Each call builds a new callback sharing this wrapper's activity.
     */
    override fun invoke() = NaviInfoCallback(this)
}
