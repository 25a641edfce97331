/*
 * Shows balance entries as rows, turning the numeric listType into a label and the amount into a
 * signed figure with two decimals.
 */
package com.norvaria.driver.ui.adapter

import com.norvaria.driver.R
import com.norvaria.driver.model.AmountDetailModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class AmountDetailAdapter(list: List<AmountDetailModel.BalanceDetail>)
    : BaseQuickAdapter<AmountDetailModel.BalanceDetail, BaseViewHolder>(R.layout.item_fund, list) {
    /**
     * A minus sign is used when incomeType is 1 or listType is 9, otherwise a plus, so money 12.5
     * with listType 0 shows +12.50. Unknown types get an empty label.
     */
    override fun convert(helper: BaseViewHolder, item: AmountDetailModel.BalanceDetail?) {
        helper.setText(R.id.tv_type, when(item?.listType){
            0 -> "车费"
            8 -> "消单补偿"
            4 -> "提现"
            7 -> "推荐奖励"
            6 -> "系统操作"
            10 -> "返还"
            9 -> "代支付"
            else -> ""
        })
            .setText(R.id.tv_fund, if (item?.incomeType == 1) String.format("-%.2f", item.money)
                else if(item?.listType == 9)  String.format("-%.2f", item.money)
            else String.format("+%.2f", item?.money))
            .setText(R.id.tv_time, item?.createTime)
            .setText(R.id.tv_detail, item?.source)
    }
}
