/*
 * Fills one item_order row per OrderModel from its netsendsingle data, as a BaseQuickAdapter that
 * calls convert for each bound row. The type label, time, status label, fee, passenger count and
 * remark all depend on bookType and pretype, with bookType 5 handled as a cross-city case
 * throughout.
 */
package com.norvaria.driver.ui.adapter

import com.norvaria.driver.R
import com.norvaria.driver.model.OrderModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderListAdapter (orderList: MutableList<OrderModel>):
    BaseQuickAdapter<OrderModel, BaseViewHolder>(R.layout.item_order,orderList) {

    override fun convert(helper: BaseViewHolder, item: OrderModel) {
        // bookType 5 wins before pretype is read; otherwise pretype 0 gives the instant label and
        // any other value gives the reservation label.
        val orderType = if(item.netsendsingle?.bookType == 5){
            "跨城订单"
        }else if(item.netsendsingle?.pretype!! == 0){
            //即时订单
            "即时订单"
        }else{
            //预约订单
            "预约订单"
        }
        helper.setText(R.id.tv_order_type,orderType)
            .setText(R.id.tv_order_time,if(item.netsendsingle.bookType == 5) item.netsendsingle.pretime else if(item.netsendsingle.pretype!! == 0) item.netsendsingle.createTime else item.netsendsingle.pretime)
            .setText(R.id.tv_state, when(item.netsendsingle!!.status){
                2-> "已关闭"
                3,31->if(item.netsendsingle.bookType == 5) "已支付" else "待接驾"
                4-> "进行中"
                0,5-> {
                    "待支付"
                }
                6,7-> {
                    "待评价"
                }
                8,9-> {
                    "已完成"
                }
                42,51-> {
                    "待处理"
                }
                else->{""}
            },)
            .setText(R.id.tv_start,item.netsendsingle.startLocation)
            .setText(R.id.tv_end,item.netsendsingle.endLocation)
            .setGone(R.id.tv_remark, !(item.netsendsingle.remark.isNullOrBlank()))
            .setText(R.id.tv_remark,item.netsendsingle.remark)


        // Only non-cross-city fees fall back, so a blank totalFee shows "￥0.00".
        val fee:String = if(item.netsendsingle?.bookType == 5)  {
            "￥" + item.netsendsingle?.totalFee
        }else{
            if(item.netsendsingle?.totalFee.isNullOrBlank()){
                "￥0.00"
            }else{
                "￥" + item.netsendsingle?.totalFee
            }
        }
        // A null passengerNum gives an empty string.
        val num: String = item.netsendsingle?.passengerNum?.toString() ?: ""
        val isShowNum: Boolean = item.netsendsingle?.bookType == 5
        helper.setText(R.id.tv_fee,fee)
            .setGone(R.id.tv_num,isShowNum)
            .setText(R.id.tv_num,num)

        // This setGone runs after the earlier one on tv_remark, so its flag (bookType 5 and a
        // non-blank remark) decides the remark's final visibility.
        val isShowBcRemark:Boolean = item.netsendsingle.bookType==5&&!item.netsendsingle.remark.isNullOrBlank()
        helper.setGone(R.id.tv_remark,isShowBcRemark)
            .setText(R.id.tv_remark,item.netsendsingle.remark)
    }
}
