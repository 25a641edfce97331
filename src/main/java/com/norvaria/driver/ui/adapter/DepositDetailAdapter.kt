/*
 * Lists deposit history entries, each with its remark, a signed amount and its update time.
 * Entries whose remark is exactly "充值" (recharge) show a plus sign, and all others show a minus
 * sign. The amount is rechargeMoney divided by 100 and formatted with two decimals.
 */
package com.norvaria.driver.ui.adapter

import com.norvaria.driver.R
import com.norvaria.driver.model.DepositDetailModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DepositDetailAdapter(list: List<DepositDetailModel.EnsureDetailsBean>?) : BaseQuickAdapter<DepositDetailModel.EnsureDetailsBean, BaseViewHolder>(R.layout.item_deposit, list){
    override fun convert(helper: BaseViewHolder, item: DepositDetailModel.EnsureDetailsBean) {
        var deposit: String
        // The sign is chosen only by an exact string match on the remark, so any other remark
        // counts as a deduction.
        if (item.remark == "充值"){
            deposit = String.format("%.2f", item.rechargeMoney.div(100))
            deposit = "+$deposit"
        } else {
            deposit = String.format("%.2f", item.rechargeMoney.div(100))
            deposit = "-$deposit"
        }
        helper.setText(R.id.tv_detail, item.remark)
                .setText(R.id.tv_fund, deposit)
                .setText(R.id.tv_time, item.updateTime)
    }
}
