/*
 * Hosts one of two order-comment pages in the fl_container frame, chosen by the PAGE extra, and
 * gives it a matching toolbar whose back action calls onBackPressed.
 */
package com.norvaria.driver.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.norvaria.driver.R
import com.norvaria.driver.manager.ToolbarManager

class EvaluateActivity : AppCompatActivity(), ToolbarManager {
    override val toolbar by lazy { findViewById<Toolbar>(R.id.view_toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)
        initView()
    }

    private fun initView() {
        // A missing PAGE extra falls back to the evaluate page. Any value other than the two
        // constants matches no branch, which leaves the container empty and the toolbar unset.
        val page = intent.getIntExtra(PAGE, PAGE_EVALUATE)
        val id = intent.getStringExtra(ORDER_ID)
        when (page) {
            PAGE_EVALUATE -> {
                initToolbar(this, "评价", true) { onBackPressed() }
                openEvaluatePage(id)
            }
            PAGE_EVALUATED -> {
                initToolbar(this, "双方评价", true) { onBackPressed() }
                openEvaluatedPage(id)
            }
        }
    }

    fun openEvaluatePage(id: String) {
        // replace swaps out any fragment already in the container. With no back-stack entry, back
        // leaves the activity instead of returning to an earlier fragment.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_container, EvaluateFragment.newInstance(id))
        transaction.commit()
    }

    fun openEvaluatedPage(id: String) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_container, EvaluatedFragment.newInstance(id))
        transaction.commit()
    }

    companion object {
        const val ORDER_ID = "order_id"
        const val PAGE = "page"
        const val PAGE_EVALUATE = 0
        const val PAGE_EVALUATED = 1
    }
}
