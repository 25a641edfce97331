/*
 * Lists notification messages in a RecyclerView, loaded through a MessageViewModel scoped to this
 * fragment. Each list emitted by queryMessage replaces the adapter's data, and tapping an item
 * opens BrowserActivity with a message URL built from the id held in the item view's tag.
 */
package com.norvaria.driver.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvaria.driver.R
import com.norvaria.driver.model.NotificationModel
import com.norvaria.driver.ui.adapter.MessageListAdapter
import com.norvaria.driver.viewmodel.MessageViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tencent.bugly.Bugly
import org.jetbrains.anko.startActivity

class NotificationFragment : Fragment() {
    /**
     * Created once per fragment instance and bound again to each new RecyclerView.
     */
    private val adapter by lazy { MessageListAdapter() }
    private lateinit var viewModel: MessageViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, not to the activity as in MapFragment.
        viewModel = ViewModelProviders.of(this).get(MessageViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)

    }

    private fun initView(view: View) {
        view.findViewById<RecyclerView>(R.id.rv_message).addItemDecoration(
            DividerItemDecoration(
                Bugly.applicationContext,
                LinearLayoutManager.VERTICAL
            ).apply {
                // The drawable is loaded from the fragment's context; the `!!` throws if the
                // context or drawable is null.
                setDrawable(context?.getDrawable(R.drawable.divider_list_gray)!!)
            }
        )
        // bindToRecyclerView attaches the adapter to this list before data arrives.
        adapter.bindToRecyclerView(view.findViewById<RecyclerView>(R.id.rv_message))
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
                // The clicked view's tag must hold the message id as a String, or this cast
                // throws.
                var id = v.tag as String
                // The id is passed as the id query parameter of the URL sent in the "url" extra.
                requireActivity().startActivity<BrowserActivity>(
                    "url" to "http://server.example:8081/AppServer/mobile/message/getMessage?id=$id"
                )
            }
        })
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed.
        viewModel.queryMessage().observe(viewLifecycleOwner, object : Observer<List<NotificationModel>> {
            override fun onChanged(list: List<NotificationModel>) {
                println("MessageActivity.initView =>" + list.size)
                // setNewData replaces the whole list rather than appending.
                adapter.setNewData(list)
            }
        })
    }
}
