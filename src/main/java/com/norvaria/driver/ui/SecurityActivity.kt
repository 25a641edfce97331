/*
 * Runs the account-and-security screen, which shows and changes two things: real-name verification
 * and the pattern lock. onCreate loads the user's verification state, starts the OCR token request
 * and sets up the pattern button. A successful token sets hasGotToken and then starts the native
 * camera; scanning is refused until that flag is set. The camera writes a photo to the shared
 * file. onActivityResult sends it to recIDCard, and a name and number that pass checks go to save.
 * A result from the pattern screen only re-runs initPatternView, so the label and click handler
 * match the stored config.
 */
package com.norvaria.driver.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.IDCardParams
import com.baidu.ocr.sdk.model.IDCardResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.baidu.ocr.ui.camera.CameraNativeHelper
import com.norvaria.driver.DriverApp
import com.norvaria.driver.R
import com.norvaria.driver.manager.ToolbarManager
import com.norvaria.driver.model.UserModel
import com.norvaria.driver.network.callback.NormalCallback
import com.norvaria.driver.util.IDCardUtils
import com.norvaria.driver.util.getConfig
import com.norvaria.driver.util.myToast

import java.io.File
import java.io.IOException

import kotlinx.android.synthetic.main.activity_security.*

import okhttp3.ResponseBody

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivityForResult

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import kotlin.text.Regex

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
class SecurityActivity : AppCompatActivity(), ToolbarManager {
    /**
     * Created on the first save call. Both save callbacks dismiss it, including the non-successful
     * response path, which routes through onFailure.
     */
    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog(this).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setMessage("信息审核中,请稍候...")
            setCanceledOnTouchOutside(false)
        }
    }
    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }
    /**
     * The camera writes here, and onActivityResult reads this same path instead of taking a path
     * from the returned intent. Each scan overwrites the previous photo.
     */
    private val file: File by lazy {
        File(filesDir, "pic.jpg")
    }
    /**
     * Set only in the token success callback. If token init fails, it stays false and every scan
     * attempt shows the retry toast.
     */
    private var hasGotToken = false

    companion object {
        /**
         * These codes are the only way onActivityResult tells a pattern-screen return from a
         * camera return.
         */
        private const val REQUEST_CODE_PATTERN = 0
        private const val REQUEST_CODE_CAMERA = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security)
        initToolbar(this, "账户与安全")
        initAuthInfo()
        initAccessToken()
        initPatternView()
    }

    private fun initAuthInfo() {
        // onFailure does nothing, so on a failed request neither the label nor the button listener
        // is set here.
        DriverApp.http.getUserInfo().enqueue(object : NormalCallback<UserModel> {
            override fun onSuccess(data: UserModel?) {
                //  设置实名认证状态
                if (data?.cardnum.isNullOrBlank()) {
                    tv_auth_state.text = "未认证"
                    btn_identity.onClick {
                        openScanPage()
                    }
                } else {
                    tv_auth_state.text = "已认证"
                    // As after a certification, the button does nothing.
                    btn_identity.onClick { }
                }
            }

            override fun onFailure(code: String, message: String) {
            }
        })
    }

    private fun initAccessToken() {
        // The native camera is set up only after the token arrives, because initCameraNative uses
        // the OCR license.
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                //  token获取成功
                hasGotToken = true
                initCameraNative()
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
            }
        }, applicationContext)
    }

    private fun initCameraNative() {
        CameraNativeHelper.init(this, OCR.getInstance(this).license, object : CameraNativeHelper.CameraNativeInitCallback {
            override fun onError(errorCode: Int, e: Throwable?) {
                val msg: String
                // Codes 10, 11 and 12 get fixed messages. Any other code falls back to its own
                // number as text.
                when (errorCode) {
                    10 ->
                        msg = "加载so失败，请确保apk中存在ui部分的so"
                    11 ->
                        msg = "授权本地质量控制token获取失败"
                    12 ->
                        msg = "本地质量控制"
                    else ->
                        msg = "$errorCode"
                }
            }
        })
    }

    private fun initPatternView() {
        //  设置手势锁状态
        val lockPattern = getConfig().getString("pattern_lock", null)
        if (lockPattern.isNullOrBlank()) {
            tv_pattern_state.text = "未开启"
            btn_pattern.onClick {
                startActivityForResult<PatternLockActivity>(
                        REQUEST_CODE_PATTERN,
                        "security_mode" to PatternLockActivity.MODE_SETTING
                )
            }
        } else {
            tv_pattern_state.text = "已开启"
            btn_pattern.onClick {
                startActivityForResult<PatternLockActivity>(
                        REQUEST_CODE_PATTERN,
                        "security_mode" to PatternLockActivity.MODE_CLOSE
                )
            }
        }
    }

    private fun openScanPage() {
        if (hasGotToken) {
            // Asks CameraActivity for a front-side ID capture written to the shared file path.
            val intent = Intent(this, CameraActivity::class.java)
            intent.putExtra("outputFilePath", file.absolutePath)
            intent.putExtra("nativeEnable", true)
            intent.putExtra("nativeEnableManual", true)
            intent.putExtra("contentType", "IDCardFront")
            startActivityForResult(intent, REQUEST_CODE_CAMERA)
        } else {
            myToast("初始化中,请重试")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so neither the views nor the recognition step
        // run.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                REQUEST_CODE_PATTERN -> initPatternView()
                REQUEST_CODE_CAMERA -> if (data != null) {
                    // The returned contentType picks the card side. An empty or unrecognised value
                    // skips recognition.
                    val contentType = data.getStringExtra("contentType")
                    val filePath = file.absolutePath
                    if (!TextUtils.isEmpty(contentType)) {
                        when {
                            "IDCardFront" == contentType -> {
                                recIDCard("front", filePath)
                            }
                            "IDCardBack" == contentType -> {
                                recIDCard("back", filePath)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the saved photo to OCR with direction detection and compression quality 20. Only a
     * result that passes validation reaches save.
     */
    private fun recIDCard(idCardSide: String, filePath: String) {
        val param = IDCardParams()
        param.imageFile = File(filePath)
        // 设置身份证正反面
        param.idCardSide = idCardSide
        // 设置方向检测
        param.isDetectDirection = true
        // 设置图像参数压缩质量
        param.imageQuality = 20
        OCR.getInstance(this).recognizeIDCard(param, object : OnResultListener<IDCardResult> {
            override fun onResult(idCardResult: IDCardResult?) { // 调用成功，返回IDCardResult对象
                // If the result or a field is null, toString yields the text "null" instead of
                // throwing, so the value still goes through the checks below.
                val idNum = idCardResult?.idNumber.toString()
                val name = idCardResult?.name.toString()
                // The name must be 1–20 characters, all in U+4E00–U+9FA5, or 1–20 Latin letters,
                // dots and whitespace. For example, "John Smith" passes, but a name mixing both
                // sets fails.
                if (name.matches(Regex("^([\u4e00-\u9fa5]{1,20}|[a-zA-Z.\\s]{1,20})\$")) && IDCardUtils.check(idNum)) {
                    save(name, idNum)
                } else {
                    myToast("抱歉,图像解析失败,请重试!")
                }
            }

            override fun onError(error: OCRError) {
                myToast("抱歉,图像解析失败,请重试!")
            }

        })
    }

    /**
     * The dialog blocks the screen until the request finishes either way. On success the button
     * becomes a no-op, matching the verified state set in initAuthInfo.
     */
    private fun save(name: String, idNumber: String) {
        progressDialog.show()
        DriverApp.http.doCertification(name, idNumber).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // An error status is a failure, not a certification.
                if (!response.isSuccessful) return onFailure(call, IOException(response.message()))
                myToast("实名认证成功")
                progressDialog.dismiss()
                btn_identity.onClick { }
                tv_auth_state.text = "已认证"
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                myToast("网络错误,请重试")
                progressDialog.dismiss()
            }
        })
    }

    override fun onDestroy() {
        // Releases the native camera and the OCR instance before the activity is torn down.
        CameraNativeHelper.release()
        OCR.getInstance(this).release()
        super.onDestroy()
    }
}
