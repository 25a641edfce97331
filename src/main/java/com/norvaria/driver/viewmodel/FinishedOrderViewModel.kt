/*
 * Caches one finished-order and one unfinished-order data object per ViewModel, creating each only
 * on its first request.
 */
package com.norvaria.driver.viewmodel

import androidx.lifecycle.ViewModel
import com.norvaria.driver.viewmodel.data.FinishedOrderData
import com.norvaria.driver.viewmodel.data.UnfinishedOrderData

class FinishedOrderViewModel : ViewModel() {
    private var finishedOrderData: FinishedOrderData? = null

    private var unfinishedOrderData: UnfinishedOrderData? = null

    /**
     * Only the first call's pageNum and pageSize take effect; for example, calling with (1, 10)
     * and then (2, 20) still returns the object built for page 1.
     */
    fun getFinishedOrder(pageNum: Int, pageSize: Int = 10): FinishedOrderData {
        if (finishedOrderData == null) {
            finishedOrderData = FinishedOrderData(pageNum, pageSize)
        }
        return finishedOrderData!!
    }

    fun getUnfinishedOrder(): UnfinishedOrderData {
        if (unfinishedOrderData == null) {
            unfinishedOrderData = UnfinishedOrderData()
        }
        return unfinishedOrderData!!
    }
}
