/*
 * Process-wide observable holder for the running state, with no logic.
 */
package com.norvaria.driver.viewmodel.data

import androidx.lifecycle.MutableLiveData

import com.norvaria.driver.model.RunningStateModel

object RunningStateData : MutableLiveData<RunningStateModel>()
