/*
 * Receives WeChat Pay's answer and passes it on through the shared PayResult callbacks. The SDK
 * handle reads each incoming intent, in onCreate or onNewIntent, and calls back onResp. onResp
 * reports success or failure and closes the screen. A callback left null is skipped, so it must be
 * set before the payment is started.
 */
package com.norvaria.driver.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norvaria.driver.manager.PayManager
import com.norvaria.driver.manager.PayResult
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat Pay's result: handed to PayResult, then the page closes.
 */
class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    /**
     * Created on first use, which is in onCreate, once the activity exists to serve as the
     * factory's context.
     */
    private val api: IWXAPI by lazy { WXAPIFactory.createWXAPI(this, PayManager.WX_APP_ID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent that carries no WeChat result gets no onResp, so the page closes here.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored so that getIntent returns this newer answer rather than the intent that first
        // created the screen.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // A null response, or one for any other command, reports nothing; the page still closes
        // below.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                PayResult.instance.onSuccess?.invoke()
            } else {
                PayResult.instance.onFailure?.invoke()
            }
        }
        // Reached for every response, so the page never stays open after an answer.
        finish()
    }
}
