/*
 * Lets DiffUtil compare two lists that may each be null, with a null list counted as empty. Two
 * items count as the same when both are OrderModel with equal netsendsingle id and status, or both
 * are OutCityOrderModel.Data with equal id and status. Any other pairing counts as the same.
 */
package com.norvaria.driver.util

import androidx.recyclerview.widget.DiffUtil
import com.norvaria.driver.model.OrderModel
import com.norvaria.driver.model.OutCityOrderModel

class DiffCallback<T>(private val oldList: List<T>?, private val newList: List<T>?) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList?.size ?: 0

    }

    override fun getNewListSize(): Int {
        return newList?.size ?: 0
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem: Any? = oldList?.get(oldItemPosition)
        val newItem: Any? = newList?.get(newItemPosition)
        // A null item passes either type check; for example, a null old item paired with an
        // OrderModel compares null against that order's id.
        if ((oldItem == null || oldItem is OrderModel) && (newItem == null || newItem is OrderModel)) {
            val oldOrder = oldItem as OrderModel?
            val newOrder = newItem as OrderModel?
            return oldOrder?.netsendsingle?.id == newOrder?.netsendsingle?.id && oldOrder?.netsendsingle?.status == newOrder?.netsendsingle?.status
        }
        if ((oldItem == null || oldItem is OutCityOrderModel.Data) && (newItem == null || newItem is OutCityOrderModel.Data)) {
            val oldData = oldItem as OutCityOrderModel.Data?
            val newData = newItem as OutCityOrderModel.Data?
            return oldData?.id == newData?.id && oldData?.status == newData?.status
        }
        // Pairs of mixed or other types fall through to here.
        return true
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Since this is always true, DiffUtil sends no change updates; a status change shows up as
        // a remove and an insert, because status is part of item identity.
        return true
    }
}
