/*
 * Collects a card holder's name, card number and phone number, fills in the issuing bank by
 * looking the number up as it is typed, and then saves name, card and bank through
 * BankCardViewModel. The number can also come from the camera: scanBankCard gets an OCR access
 * token, opens the capture screen writing to a fixed file, and onActivityResult runs recognition
 * on that file. A recognised number is written into et_card, so it goes through the same text
 * watcher and bank lookup as typed input. tv_bank is only filled by that lookup, and submission is
 * refused while it is blank.
 */
package com.norvaria.driver.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.BankCardParams
import com.baidu.ocr.sdk.model.BankCardResult
import com.baidu.ocr.ui.camera.CameraActivity
import com.norvaria.driver.R
import com.norvaria.driver.manager.ToolbarManager
import com.norvaria.driver.model.BankCardInfoModel
import com.norvaria.driver.util.BankCardTextWatcher
import com.norvaria.driver.util.myToast
import com.norvaria.driver.viewmodel.BankCardViewModel
import kotlinx.android.synthetic.main.activity_bank_card.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.io.File

class BankCardActivity : AppCompatActivity(), ToolbarManager {

    val viewModel: BankCardViewModel by lazy {
        ViewModelProviders
                .of(this)
                .get(BankCardViewModel::class.java)
    }

    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_card)
        initToolbar(this, "添加银行卡")

        btn_add.onClick {
            val name = et_name.text.toString()
            // Spaces are stripped so only the digits are validated and saved.
            val card = et_card.text.toString().replace(" ", "")
            val bank = tv_bank.text.toString()
            val phone = et_phone.text.toString()

            if (!isInputCorrect(name, card, bank, phone)) return@onClick
            viewModel.saveBankCard(name, card, bank).observe(this@BankCardActivity,
                    object : Observer<Int> {
                        override fun onChanged(t: Int?) {
                            // Only 0 and 1 are handled; null or any other value leaves the screen
                            // open with no message.
                            when (t) {
                                0 -> {
                                    this@BankCardActivity.finish()
                                }
                                1 -> {
                                    this@BankCardActivity.myToast("添加失败")
                                }
                            }
                        }
                    })
        }

        BankCardTextWatcher.bind(et_card)
        et_card.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The length test counts the raw text, spaces included, while the lookup gets the
                // text with spaces removed. Text of 16 characters or fewer clears any bank name
                // shown earlier.
                if (s.length > 16) {
                    queryBankCardInfo(s.toString().replace(" ", ""))
                } else {
                    if (!tv_bank.text.toString().isNullOrBlank()) tv_bank.setText("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // 扫描银行卡
        btn_scan.onClick { scanBankCard() }
    }

    fun isInputCorrect(name: String, card: String, bank: String, phone: String): Boolean {
        // 姓名
        if (!"^([\\u4e00-\\u9fa5]{1,20}|[a-zA-Z.\\s]{1,20})$".toRegex().matches(name)) {
            myToast("姓名有误")
            return false
        }
        // 银行卡
        if (card.isNullOrBlank()) {
            myToast("请输入银行卡号")
            return false
        } else if (bank.isNullOrBlank()) {
            myToast("不能识别的银行卡号,请重试或更换其他银行卡号")
            return false
        }
        // 手机号
        if (!"^1[3456789]\\d{9}$".toRegex().matches(phone)) {
            myToast("手机号有误")
            return false
        }

        return true
    }

    private fun queryBankCardInfo(num: String) {
        val data = viewModel.queryBankCardInfo(num)
        // This keeps a LiveData that already has an observer from getting a second one on later
        // keystrokes.
        if (data.hasObservers()) return

        data.observe(this, object : Observer<BankCardInfoModel> {
            override fun onChanged(model: BankCardInfoModel?) {
                // A null model or any code other than 200 clears the bank, which then blocks
                // submission in isInputCorrect.
                when (model?.retCode) {
                    200 -> tv_bank.setText(model.result?.bank)
                    else -> tv_bank.setText("")
                }
            }
        })
    }

    /* ***************************************************
     * 百度识别银行卡API
     * ***************************************************/

    private val file: File by lazy { File(filesDir, "pic.jpg") }

    /**
     * The token is requested on every scan. The camera opens only after it succeeds, and a token
     * error ends the scan with no message.
     */
    private fun scanBankCard() {
        val callback = object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken?) {
                val intent = Intent(this@BankCardActivity, CameraActivity::class.java)
                intent.putExtra("outputFilePath", file.absolutePath)
                intent.putExtra("contentType", "bankCard")
                // The capture screen writes its photo to the same file that onActivityResult later
                // reads.
                startActivityForResult(intent, 0)
            }

            override fun onError(error: OCRError?) {
            }
        }
        OCR.getInstance(applicationContext).initAccessToken(callback, applicationContext)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera leaves no new photo to read.
        if (resultCode != Activity.RESULT_OK) return

        val params = BankCardParams()
        params.imageFile = File(file.absolutePath)

        // 调用银行卡识别服务
        OCR.getInstance(applicationContext).recognizeBankCard(params,
                object : OnResultListener<BankCardResult> {
                    override fun onResult(result: BankCardResult) {
                        if (result.bankCardNumber.isNotEmpty()) {
                            // Setting the text fires the card watcher, which starts the bank
                            // lookup for the recognised number.
                            et_card.setText(result.bankCardNumber)
                        } else {
                            this@BankCardActivity.myToast("银行卡信息解析失败")
                        }
                    }

                    override fun onError(error: OCRError) {
                        this@BankCardActivity.myToast("银行卡信息解析失败")
                    }
                })
    }

}
