/*
 * Runs the driver sign-in screen. The phone field's watcher either enables SMS-code login or, when
 * number verification is enabled on the device, checks the typed number and offers one-tap login,
 * falling back to an SMS code when the check fails. A tapped login calls login, whose success
 * feeds getAuthState. That routes by certification status, and only status 1 reaches proceedData,
 * which saves the session, registers and signs in a chat account, sets the push alias and opens
 * DriveActivity. The lazy progress dialog spans this chain: login shows it, and each failure or
 * the auth answer dismisses it.
 */
package com.norvaria.driver.ui

import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.VerifyListener
import cn.jpush.android.api.JPushInterface
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo
import cn.jpush.im.api.BasicCallback

import com.norvaria.driver.DriverApp
import com.norvaria.driver.R
import com.norvaria.driver.model.AuthInfoModel
import com.norvaria.driver.model.LoginModel
import com.norvaria.driver.model.VerifyCodeModel
import com.norvaria.driver.network.callback.NormalCallback
import com.norvaria.driver.util.MD5
import com.norvaria.driver.util.SystemUtil
import com.norvaria.driver.util.getDriveConfig
import com.norvaria.driver.util.myToast
import com.norvaria.driver.util.put

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.append
import org.jetbrains.anko.progressDialog
import org.jetbrains.anko.startActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    /**
     * Built on first use. The same instance stays up across the two chained requests, since
     * login's success path leaves it showing for getAuthState to close.
     */
    private val dialog by lazy {
        progressDialog("登录中,请稍候...") {
            setCanceledOnTouchOutside(false)
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
        }
    }

    /**
     * Picks one of two watcher setups once, depending on whether number verification is available.
     * The code-request button and agreement links are wired the same way in both cases.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Without number verification only the SMS-code path exists, so the code input group is
        // visible from the start.
        if (!JVerificationInterface.checkVerifyEnable(this)) {
            group_code.visibility = View.VISIBLE

            iet_phone.addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val phone = s?.toString()
                    // Eleven characters is the earliest a number can pass verifyPhoneNumber.
                    // Longer input also enables the button, but the regex then rejects it on
                    // click. Each qualifying change installs a new click listener that captures
                    // the current text.
                    if (phone != null && phone.length >= 11) {
                        btn_login.isEnabled = true
                        btn_login.text = "登录"
                        btn_login.setOnClickListener {
                            val code = iet_code.text.toString().trim()

                            when {
                                // The validation helpers show their own toast, so the failing
                                // branches have nothing left to do.
                                !verifyPhoneNumber(phone) ->
                                { }

                                !verifyCode(code) ->
                                { }

                                else ->
                                    login(phone, code)
                            }
                        }

                    } else {
                        // Going below 11 characters resets the label and disables the button
                        // again.
                        btn_login.text = "登录"
                        if (btn_login.isEnabled)
                            btn_login.isEnabled = false
                    }
                }
            })
        } else {
            // Hidden until verification of the typed number fails.
            group_code.visibility = View.GONE

            iet_phone.addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val phone = s?.toString()
                    if (phone != null && phone.length >= 11) {
                        // Input is locked and a spinner shown while the asynchronous check runs;
                        // onResult restores both whatever the outcome.
                        iet_phone.isEnabled = false
                        progress.visibility = View.VISIBLE
                        JVerificationInterface.verifyNumber(this@LoginActivity, null, phone,
                                object : VerifyListener {

                                    // This callback's own code parameter is the verification
                                    // result; inside the click listener a local code shadows it
                                    // with the SMS code text.
                                    override fun onResult(code: Int, content: String?, operator: String?) {
                                        iet_phone.isEnabled = true
                                        progress.visibility = View.GONE

                                        // Any result other than 1000 falls back to SMS-code login:
                                        // the code group appears, and the click runs the same
                                        // validation as the non-verification path.
                                        if (code != 1000) {
                                            btn_login.text = "登录"
                                            btn_login.isEnabled = true

                                            group_code.visibility = View.VISIBLE

                                            btn_login.setOnClickListener {
                                                val code = iet_code.text.toString().trim()

                                                when {
                                                    !verifyPhoneNumber(phone) ->
                                                    { }

                                                    !verifyCode(code) ->
                                                    { }

                                                    else ->
                                                        login(phone, code)
                                                }
                                            }

                                            // The verification content is only printed on this
                                            // path, not used.
                                            println("LoginActivity.onTextChanged => $content")
                                        } else {
                                            // On 1000 the button becomes one-tap login and sends
                                            // the returned content in place of an SMS code; a null
                                            // content becomes an empty string.
                                            btn_login.text = "一键登录"
                                            group_code.visibility = View.GONE
                                            btn_login.isEnabled = true
                                            btn_login.setOnClickListener {
                                                login(phone, content ?: "")
                                            }
                                        }
                                    }
                                })
                    } else {
                        // Dropping below 11 characters resets the button and hides any code group
                        // a failed check had revealed.
                        btn_login.text = "登录"
                        if (btn_login.isEnabled)
                            btn_login.isEnabled = false
                        if (group_code.visibility == View.VISIBLE)
                            group_code.visibility = View.GONE
                    }
                }

            })
        }

        // An SMS code is requested only after the typed number passes verifyPhoneNumber.
        btn_code.setOnClickListener {
            val phoneNumber = iet_phone.text.toString().trim()
            when {
                !verifyPhoneNumber(phoneNumber) ->
                { }

                else ->
                    getVerifyCode(phoneNumber)
            }
        }

        // Anko's append applies every given span to just the appended text, so each agreement
        // title gets its own underline, white colour and click target, while the joining
        // punctuation stays plain.
        tv_agreement.text = SpannableStringBuilder().apply {

            append("登录即表示同意")

            append("《用户条款》", UnderlineSpan(),
                    ForegroundColorSpan(Color.WHITE),
                    object : ClickableSpan() {
                        // The empty override stops ClickableSpan applying its default link
                        // styling, leaving the underline and white colour spans in charge.
                        override fun updateDrawState(ds: TextPaint) {}
                        override fun onClick(widget: View) {
                            startActivity<BrowserActivity>("url" to "http://service.example:8081/help/individualprivacy.html")
                        }
                    })

            append("、")

            append("《反作弊协议》", UnderlineSpan(),
                    ForegroundColorSpan(Color.WHITE),
                    object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {}
                        override fun onClick(widget: View) {
                            startActivity<BrowserActivity>("url" to "http://service.example:8081/help/anti-cheating.html")
                        }
                    })

            append("、")

            append("《驾驶员接入协议》", UnderlineSpan(),
                    ForegroundColorSpan(Color.WHITE),
                    object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {}
                        override fun onClick(widget: View) {
                            startActivity<BrowserActivity>("url" to "http://service.example:8081/help/Agreement.html")
                        }
                    })

            append("及")

            append("《青石出行服务协议》", UnderlineSpan(),
                    ForegroundColorSpan(Color.WHITE),
                    object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {}
                        override fun onClick(widget: View) {
                            startActivity<BrowserActivity>("url" to "http://service.example:8081/help/serviceAgreement.html")
                        }
                    })

            append("。")
        }

        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()

        btn_service.setOnClickListener {

        }
    }

    /**
     * Called only after the server accepts a code request, so rejected requests never start the
     * cooldown.
     */
    private fun setCodeButtonUnable() {
        btn_code.isEnabled = false
        // Sixty seconds with one-second ticks. Integer division means 59400 ms remaining shows
        // "59s". onFinish re-enables the button and restores its label.
        object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                btn_code.isEnabled = true
                btn_code.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                btn_code.text = "${millisUntilFinished / 1000}s"
            }
        }.start()
    }

    /**
     * Sends a code request signed from the phone number and reacts to the server's return code.
     */
    private fun getVerifyCode(phoneNumber: String) {

        // The sign is built by prefixing the phone number with a fixed string, then running three
        // rounds that each replace it with its uppercased MD5.
        var tempSign = "SIGN_SALT_PLACEHOLDER$phoneNumber"
        repeat(3) {
            tempSign = MD5(tempSign).toUpperCase()
        }

        DriverApp.http.getCode(phoneNumber, tempSign).enqueue(object : Callback<VerifyCodeModel> {

            override fun onFailure(call: Call<VerifyCodeModel>, t: Throwable) {
                Toast.makeText(this@LoginActivity, "验证码获取失败,请稍候重试", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<VerifyCodeModel>, response: Response<VerifyCodeModel>) {
                // Only "00" starts the cooldown and "050" gets a quota message. Any other code,
                // including null from an empty or error body, shows the generic failure toast.
                when (response.body()?.returnCode) {
                    "00" ->
                        setCodeButtonUnable()

                    "050" ->
                        Toast.makeText(this@LoginActivity, "您的短信发送数量超限，请明日再尝试！", Toast.LENGTH_LONG).show()

                    else ->
                        Toast.makeText(this@LoginActivity, "验证码获取失败,请稍候重试", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Returns false after toasting the reason, so callers simply skip their action.
     */
    fun verifyPhoneNumber(phoneNumber: String): Boolean {
        if (phoneNumber.isEmpty()) {
            myToast("手机号不能为空")
            return false
        }

        // Requires exactly 11 digits: 1, then 3–9, then nine more. "13812345678" passes, while
        // "12812345678" and "1381234567" fail.
        if (!"^1[3456789]\\d{9}\$".toRegex().matches(phoneNumber)) {
            myToast("请输入正确的手机号码")
            return false
        }

        return true
    }

    fun verifyCode(code: String): Boolean {
        // Only the length is checked, so "12ab56" passes.
        if (code.length != 6) {
            myToast("验证码有误")
            return false
        }

        return true
    }

    /**
     * code holds either the typed SMS code or the one-tap verification content, depending on which
     * listener called.
     */
    fun login(phoneNumber: String, code: String) {

        dialog.show()

        val imei = SystemUtil.getIMEI(applicationContext)
        // A brand B and model M give "B-M".
        val deviceModel = SystemUtil.getDeviceBrand() + "-" + SystemUtil.getSystemModel()

        DriverApp.http.login(phoneNumber, code, imei, deviceModel)
                .enqueue(object : NormalCallback<LoginModel> {

                    // Only failure dismisses the dialog here; on success getAuthState's callbacks
                    // close it.
                    override fun onFailure(code: String, message: String) {
                        dialog.dismiss()
                        this@LoginActivity.myToast("登录失败,请稍候重试")
                    }

                    override fun onSuccess(data: LoginModel?) {
                        // 获取司机认证信息，判断是否认证成功
                        getAuthState(data!!, phoneNumber)
                    }
                })
    }

    /**
     * Fetches certification status with the credentials returned by login and decides whether the
     * driver may proceed.
     */
    private fun getAuthState(model: LoginModel, phone: String) {

        // A null userId or secretKey throws before the request is sent.
        DriverApp.http.getAuthInfo(model.userId!!, model.secretKey!!).enqueue(object : NormalCallback<AuthInfoModel?> {

            override fun onFailure(code: String, message: String) {
                dialog.dismiss()
                this@LoginActivity.myToast(getString(R.string.net_error))
            }

            override fun onSuccess(data: AuthInfoModel?) {
                dialog.dismiss()

                // A null data or any status not listed falls to the else toast.
                when (data?.authStaus) {
                // 待认证
                    -2, -1, 2 ->
                        startActivity<BrowserActivity>("url" to "http://service.example:8081/auth/Authentication.html", "user_id" to model.userId)
                // 待审核
                    0 ->
                        alert("您提交的司机认证信息正在审核中,请耐心等待结果.") { positiveButton(android.R.string.ok) { } }.show()
                // 认证通过
                    1 ->
                        proceedData(model, phone, data.authtype)

                    else ->
                        this@LoginActivity.myToast("获取司机认证信息失败,请稍候重试")

                }
            }
        })
    }

    /**
     * Reached only for certification status 1, and always with the phone number that started the
     * login.
     */
    private fun proceedData(data: LoginModel, phoneNumber: String, authType: Int) {
        // Saves the returned user id, secret key and phone number under fixed keys.
        DriverApp.preferences.apply {
            put("user_id", data.userId)
            put("secret_key", data.secretKey)
            put("phone_num", phoneNumber)
        }

        // The certification type from the auth response is stored separately as driver_type.
        getDriveConfig().apply {
            put("driver_type" to authType)
        }

        DriverApp.login = true

        // 注册聊天账号
        RegisterOptionalUserInfo().apply {
            nickname = data.nickName
        }.let {
            // Registration and chat login are asynchronous. The navigation below does not wait for
            // them, and their results are only printed.
            JMessageClient.register(data.userId, "CHAT_PASSWORD_PLACEHOLDER", it, object : BasicCallback() {
                override fun gotResult(code: Int, msg: String?) {
                    when (code) {
                    //0- 注册成功;
                    //898001-用户名已存在;
                        0, 898001 -> {
                            // An existing account is handled like a fresh registration, so both
                            // cases go on to chat login with the same user id and password.
                            JMessageClient.login(data.userId, "CHAT_PASSWORD_PLACEHOLDER", object : BasicCallback() {
                                override fun gotResult(code: Int, msg: String?) {
                                    if (code == 0) {
                                        println("LoginActivity.gotResult 登录成功")
                                    } else {
                                        println("LoginActivity.gotResult $msg")
                                    }
                                }
                            })
                        }

                        else ->
                            println("LoginActivity.gotResult $msg")
                    }
                }
            })
        }

        // 设置别名
        JPushInterface.setAlias(this@LoginActivity, 0, data.userId)
        this@LoginActivity.myToast("登录成功")


        // Finishing after starting DriveActivity removes the login screen from the back stack.
        startActivity<DriveActivity>()
        finish()
    }
}
