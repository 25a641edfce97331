/*
 * Shows the signed-in driver's profile from UserManageViewModel and sends edits back through it.
 * Each userInfo emission refills the form and caches the avatar URL. The save button reads the
 * form and observes the LiveData that saveInfo returns, closing the screen on success.
 */
package com.norvaria.driver.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.norvaria.driver.R
import com.norvaria.driver.manager.ToolbarManager
import com.norvaria.driver.util.getConfig
import com.norvaria.driver.util.myToast
import com.norvaria.driver.util.put
import com.norvaria.driver.viewmodel.UserManageViewModel
import com.lepinkeji.imageloader.load
import kotlinx.android.synthetic.main.activity_user_info.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The driver's profile: shows it and edits the name, age and sex.
 */
class UserInfoActivity : AppCompatActivity(), ToolbarManager {

    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }
    private val viewModel by lazy { ViewModelProviders.of(this).get(UserManageViewModel::class.java) }
    /**
     * Avatar URL from the last loaded profile. It is sent back unchanged on save and stays null if
     * no profile has loaded.
     */
    private var avatar: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        initToolbar(this, "个人信息")

        viewModel.userInfo.observe(this, Observer {
            // A null profile is taken as a failed load, so only a toast is shown and the form
            // keeps what it had.
            if (it == null) {
                myToast(getString(R.string.net_error))
                return@Observer
            }
            avatar = it.headImgUrl
            // The avatar the pattern lock screen shows
            avatar?.let { url -> getConfig().put("user_avatar" to url) }
            iv_avatar.load(avatar, true, R.drawable.ic_avatar)
            et_name.setText(it.name)
            et_age.setText(it.age)
            // Any value other than "女", null included, checks the male button.
            rg_sex.check(if (it.sex == "女") R.id.rb_female else R.id.rb_male)
            // Null parts are skipped rather than printed, and with all three null the text is
            // empty.
            tv_car.text = listOfNotNull(it.carNum, it.carColor, it.carModel).joinToString(" ")
        })

        btn_save.onClick {
            val sex = if (rg_sex.checkedRadioButtonId == R.id.rb_female) "女" else "男"
            // Each tap calls saveInfo again and observes the new LiveData it returns.
            viewModel.saveInfo(et_name.text.toString().trim(), et_age.text.toString().trim(), sex, avatar)
                .observe(this@UserInfoActivity, Observer {
                    // A result of 0 means saved. Any other value keeps the screen open and shows
                    // the error toast.
                    if (it == 0) {
                        myToast("保存成功")
                        finish()
                    } else {
                        myToast(getString(R.string.net_error))
                    }
                })
        }
    }
}
