/*
 * Fills the route dialog's list each time the route list is delivered, building a new adapter over
 * that list. Tapping a row selects it. Tapping a child view flips that route's isReturn flag in
 * place. The confirm button hands the selected route to the shared view model and closes the
 * dialog.
 */
package com.norvaria.driver.ui.widget

import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.norvaria.driver.R
import com.norvaria.driver.model.MyRouteModel
import com.norvaria.driver.ui.adapter.MyRoutesAdapter

class RoutesObserver(private val dialog: MyRouteDialog, private val view: View) : Observer<List<MyRouteModel>> {
    override fun onChanged(models: List<MyRouteModel>?) {
        models!!.let { list ->
            val rv = view.findViewById<RecyclerView>(R.id.rv_my_routes)
            rv.adapter = MyRoutesAdapter(list).apply {
                setOnItemClickListener { _, _, position ->
                    selectPosition(position)
                }
                setOnItemChildClickListener { _, _, position ->
                    list[position].isReturn = !(list[position].isReturn)
                    // The flag is changed on the model object itself, so a route later passed to
                    // selectRoute carries the toggled value.
                    notifyItemChanged(position)
                }
            }

            view.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
                // This listener is replaced on each delivery, so the adapter read here matches the
                // captured list and selectedPosition indexes into it.
                val adapter = view.findViewById<RecyclerView>(R.id.rv_my_routes).adapter as MyRoutesAdapter
                dialog.viewModel.selectRoute(list[adapter.selectedPosition])
                dialog.dismiss()
            }
        }
    }
}
