/*
 * Requests a WeChat prepay order from the server for a fee and order ID, then hands the returned
 * fields to the WeChat SDK to start payment. payByWechat is a default method, so any class
 * implementing the interface gets it. The shared IWXAPI lives in the companion and is created and
 * registered on first access, which the success branch triggers through api.
 */
package com.norvaria.driver.manager

import com.norvaria.driver.DriverApp
import com.norvaria.driver.model.WechatPayModel
import com.norvaria.driver.util.myToast
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

interface PayManager {

    /**
     * 微信支付
     *
     * @param totalFee 总额
     * @param orderId    订单ID
     */
    fun payByWechat(totalFee: String?, orderId: String?) {
        // Runs asynchronously; payByWechat returns before any result, and the outcome reaches the
        // driver only as a toast or the WeChat payment screen.
        DriverApp.http.payByWechat(totalFee, orderId).enqueue(object : Callback<WechatPayModel> {
            override fun onFailure(call: Call<WechatPayModel>?, t: Throwable?) {
                DriverApp.instance.myToast("网络错误,请稍候重试")
            }

            override fun onResponse(call: Call<WechatPayModel>?, response: Response<WechatPayModel>?) {
                val mWechatPayModel = response?.body()
                // Only "00" starts a payment. "02" and other codes do nothing; a server error (no
                // body) and a network failure tell the driver.
                when (mWechatPayModel?.returnCode) {
                    null -> DriverApp.instance.myToast("网络错误,请稍候重试")
                    "00" -> {
                        // Every signed field comes from the server response; the client builds
                        // none of them.
                        val mWXPayReq = PayReq()
                        mWXPayReq.appId = mWechatPayModel?.appid
                        mWXPayReq.partnerId = mWechatPayModel?.partnerid
                        mWXPayReq.prepayId = mWechatPayModel?.prepayid
                        mWXPayReq.nonceStr = mWechatPayModel?.noncestr
                        mWXPayReq.timeStamp = mWechatPayModel?.timestamp
                        // The WeChat app-payment request takes this fixed package value rather
                        // than a server field.
                        mWXPayReq.packageValue = "Sign=WXPay"
                        mWXPayReq.sign = mWechatPayModel?.sign
                        api.sendReq(mWXPayReq)
                    }
                    "02" -> {
                    }
                }
            }
        })
    }

    companion object {

        val WX_APP_ID = "YOUR_WECHAT_APP_ID"
        /**
         * Set once in init and shared by every PayManager implementation.
         */
        val api: IWXAPI
        private val APP_ID = "YOUR_ALIPAY_APP_ID"
        //商户PID
        private val PID = "YOUR_ALIPAY_PID"
        private val TARGET_ID = ""
        private val RSA2_PRIVATE = "YOUR_RSA2_PRIVATE_KEY"
        private val RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY"

        private val ALGORITHM = "RSA"
        private val SIGN_ALGORITHMS = "SHA1WithRSA"

        private val SIGN_SHA256RSA_ALGORITHMS = "SHA256WithRSA"
        private val DEFAULT_CHARSET = "UTF-8"

        /**
         * Runs on first companion access, using the application instance so the API is not tied to
         * a short-lived screen.
         */
        init {
            api = WXAPIFactory.createWXAPI(DriverApp.instance, null)
            api.registerApp(WX_APP_ID)
        }
    }
}
