/*
 * Shows the user's bank cards in a bottom sheet, where the user can choose a card for
 * WithdrawActivity, delete cards or go off to add one. The card list comes from the
 * WithdrawViewModel scoped to the host activity, so the dialog and the activity share the same
 * data. The selected position lives in WithdrawActivity, and the inner adapter reads it for every
 * row it binds. The adapter is built once, on the first list emission in onStart, and later
 * emissions only replace its data.
 */
package com.norvaria.driver.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.norvaria.driver.R
import com.norvaria.driver.model.MyBankCardModel.BankCard
import com.norvaria.driver.ui.BankCardActivity
import com.norvaria.driver.ui.WithdrawActivity
import com.norvaria.driver.util.myToast
import com.norvaria.driver.viewmodel.WithdrawViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class MyBankListDialog : BottomSheetDialogFragment() {
    private lateinit var viewModel: WithdrawViewModel
    /**
     * Assigned in onActivityCreated, which runs before onStart, so the host must be a
     * WithdrawActivity before any row is bound.
     */
    private lateinit var withdrawActivity: WithdrawActivity
    var adapter: MyBankCardAdapter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        withdrawActivity = activity!! as WithdrawActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Scoped to the activity rather than the fragment, so the dialog sees the same
        // bindBankCards data as WithdrawActivity.
        viewModel = ViewModelProviders.of(activity!!).get(WithdrawViewModel::class.java)
        return layoutInflater.inflate(R.layout.my_bank_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<LinearLayout>(R.id.add_bank).onClick {
            requireActivity().startActivity<BankCardActivity>()
            // Closes the sheet so that it is not left open over the add-card screen.
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_manage).onClick {
            // The adapter exists only after the first card list arrives; before that the label stays
            // "管理". It reads "完成" while delete mode is on.
            view.findViewById<TextView>(R.id.tv_manage)
                .text = if (adapter?.switchMode() == true) "完成" else "管理"
        }
    }

    override fun onStart() {
        super.onStart()
        // Observed with the fragment as lifecycle owner, so updates stop when the fragment is
        // destroyed.
        viewModel.bindBankCards.observe(this, Observer {
            if (adapter == null) {
                adapter = MyBankCardAdapter(it)
                adapter?.bindToRecyclerView(view!!.findViewById(R.id.rv_bank_list))
                adapter?.setOnItemClickListener { _, _, position ->
                    adapter?.selectBankCard(position)
                }
                adapter?.setOnItemChildClickListener { _, view, position ->
                    if (view.id == R.id.btn_delete) {
                        // The delete result is observed per click: 0 removes the row and 1 shows a
                        // toast. Any other value leaves the list unchanged.
                        viewModel.deleteBankCard(adapter!!.data[position].id!!).observe(this,
                            Observer { result ->
                                if (result == 0) {
                                    adapter?.removeBankCard(position)
                                } else if (result == 1) {
                                    myToast("删除银行卡失败")
                                }
                            })
                    }
                }
            } else {
                adapter?.setNewData(it)
            }
        })
    }

    companion object {
        fun newInstance(): MyBankListDialog {
            return MyBankListDialog()
        }
    }

    inner class MyBankCardAdapter(list: List<BankCard>) :
        BaseQuickAdapter<BankCard, BaseViewHolder>(R.layout.item_my_bank, list) {

        private var isDeleteShowing = false

        /**
         * In delete mode each row shows the delete button and hides the radio button. In normal
         * mode it does the reverse.
         */
        override fun convert(helper: BaseViewHolder?, item: BankCard?) {
            if (isDeleteShowing) {
                helper?.setGone(R.id.btn_delete, true)
                helper?.setGone(R.id.rb_checked, false)
            } else {
                helper?.setGone(R.id.btn_delete, false)
                helper?.setGone(R.id.rb_checked, true)
            }
            try {
                // Shows the bank name followed by the card's last four characters: for
                // "6222020012345678" the index 15 − 3 = 12 gives "5678". A number shorter than
                // four characters throws, and the name text is then left as it was.
                helper?.setText(R.id.tv_bank_name,
                    "${item?.openBank}(${item?.cardNum?.substring(item.cardNum!!.lastIndex - 3)})")
            } catch (e: Exception) {
            }
            helper?.setChecked(
                R.id.rb_checked,
                withdrawActivity.selectedPosition == helper?.adapterPosition
            )
            // Sends delete-button taps to the child click listener set in onStart.
            helper?.addOnClickListener(R.id.btn_delete)
        }

        fun selectBankCard(position: Int) {
            // Redraws the previously selected row before the selection moves, so its radio button
            // unchecks.
            notifyItemChanged(withdrawActivity.selectedPosition)
            withdrawActivity.setSelectedCard(position)
            notifyItemChanged(position)
            (activity as WithdrawActivity).setSelectedCard(position)
            dismiss()
        }

        fun switchMode(): Boolean {
            isDeleteShowing = !isDeleteShowing
            notifyDataSetChanged()
            return isDeleteShowing
        }

        fun removeBankCard(position: Int) {
            // Moves the selection to the first card before removing the row, so the selection
            // never points past the shortened list.
            withdrawActivity.setSelectedCard(0)
            remove(position)
            // When the last card is gone, the activity's card is cleared and the sheet closes.
            if (data.isEmpty()) {
                withdrawActivity.clearBankCard()
                dismiss()
            }
        }
    }
}
