/*
 * Bridges a WebView page to native code: each @JavascriptInterface method is callable from the
 * page's JavaScript and either calls the backend, reads stored preferences, or starts payment and
 * navigation. Results go back to the page through AgentWeb's quickCallJs under a fixed function
 * name. Several methods cast the context to BrowserActivity or Activity, so the bridge must be
 * created with one. Payment comes from the PayManager interface, and its outcome arrives through
 * the shared PayResult instance.
 */
package com.norvaria.driver.network

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import com.norvaria.driver.DriverApp
import com.norvaria.driver.R
import com.norvaria.driver.manager.PayManager
import com.norvaria.driver.manager.PayResult
import com.norvaria.driver.network.callback.NormalCallback
import com.norvaria.driver.ui.BrowserActivity
import com.norvaria.driver.ui.widget.StateDialog
import com.norvaria.driver.util.myToast
import com.just.agentweb.AgentWeb
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onComplete
import org.json.JSONObject
import java.net.URL

class AndroidInterface constructor(val context:Context,val agentWeb: AgentWeb?):PayManager{
    private val progressDialog by lazy {
        val dialog= ProgressDialog(context)
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        dialog.setMessage("照片上传中,请稍候...")
        dialog.setCanceledOnTouchOutside(false)
        dialog
    }

    /**
     * Runs two requests in sequence: the area update must succeed before the auth info is sent,
     * and only when both succeed is the StateDialog shown. Either failure shows a network-error
     * toast and stops the chain. The cast in the first call also lets the callbacks use context as
     * a BrowserActivity for userId and supportFragmentManager.
     */
    @JavascriptInterface
    fun uploadAuthInfo(registrationType: String, driverName: String, idCard: String, vehicleBrand: String, carType: String, carColor: String, licensePlateNum: String, numberSeats: String, vehicleIdentificationCode: String, engineDisplacement: String, driverAddress: String, driverAddress2: String, maritalStatus: String, educationalBackground: String, emergencyContactPerson: String, emergencyContactPersonTel: String, emergencyContactPersonAdr: String, emergencyContactPersonAdr2: String, province: String, city: String, district: String, mode: String, taxiCompany: String){
        // "未婚" (unmarried) is sent as "0", every other status as "1"
        val maritalCode=if(maritalStatus=="未婚") "0" else "1"
        DriverApp.http.updateArea((context as BrowserActivity).userId,province,city,district).enqueue(object : NormalCallback<Any>{
            override fun onFailure(code: String?, message: String?) {
                context.myToast(context.getString(R.string.net_error))
            }

            override fun onSuccess(data: Any?) {
                DriverApp.http.uploadAuthInfo(context.userId,registrationType,driverName,idCard,vehicleBrand,carType,carColor,licensePlateNum,numberSeats,vehicleIdentificationCode,engineDisplacement,driverAddress.trim(),driverAddress2.trim(),maritalCode,educationalBackground,emergencyContactPerson,emergencyContactPersonTel,emergencyContactPersonAdr.trim(),emergencyContactPersonAdr2.trim(),mode,taxiCompany).enqueue(object : NormalCallback<Any>{
                    override fun onFailure(code: String?, message: String?) {
                        context.myToast(context.getString(R.string.net_error))
                    }

                    override fun onSuccess(data: Any?) {
                        StateDialog().show(context.supportFragmentManager,"")
                    }
                })
            }
        })

    }
    @JavascriptInterface
    fun getVehicleInfo(key:String){
        // The blocking URL read runs off the calling thread, and the raw response text is handed
        // to the page function callJs once it finishes.
        doAsync {
            val json=URL("http://apicloud.mob.com/car/brand/query?key=$key").readBytes().toString(Charsets.UTF_8)
            onComplete {
                agentWeb?.jsAccessEntrace?.quickCallJs("callJs",json)
            }
        }
    }

    @JavascriptInterface
    fun getUserInfo(){
        // Produces {"datas":{"id":userId,"age":20},"lpid":userId}. If no user_id is stored,
        // getString returns null and JSONObject.put with null removes the key, so "id" and "lpid"
        // are left out.
        val params=JSONObject()
        params.put("id",DriverApp.preferences.getString("user_id",null))
        params.put("age",20)
        val json=JSONObject()
        json.put("datas",params)
        json.put("lpid",DriverApp.preferences.getString("user_id",null))
        agentWeb?.jsAccessEntrace?.quickCallJs("getUserInfo",json.toString())
    }

    @JavascriptInterface
    fun getInfo(){
        // The page always receives address and phone_type as empty strings; only user_id comes
        // from preferences.
        val json=JSONObject()
        json.put("user_id",DriverApp.preferences.getString("user_id",null))
        json.put("address","")
        json.put("phone_type","")

        agentWeb?.jsAccessEntrace?.quickCallJs("getInfo",json.toString())
    }

    @JavascriptInterface
    fun getid():String{
        return (context as BrowserActivity).userId
    }

    @JavascriptInterface
    fun apppay(orderId:String){
        // The success handler is registered before payment starts, so it is in place whenever the
        // result arrives. CLEAR_TOP reuses an existing BrowserActivity and closes the activities
        // above it.
        PayResult.instance.onSuccess={
            val userId=DriverApp.preferences.getString("user_id",null)
            context.startActivity(context.intentFor<BrowserActivity>("url" to "http://www.app.example/weixin/port.htm?action=1010411&appsign=1&orderType=0&userid=" + userId).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            })
        }
        payByWechat(null,orderId)
    }

    @JavascriptInterface
    fun onBackPressed(){
        (context as Activity).finish()
    }






}
