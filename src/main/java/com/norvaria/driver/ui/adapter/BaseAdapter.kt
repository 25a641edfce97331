package com.norvaria.driver.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.norvaria.driver.util.DiffCallback
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Inflates resId for every item. A null data list reports zero items.
 */
abstract class BaseAdapter<T>(private val resId: Int, var data:ArrayList<T>?) : RecyclerView.Adapter<BaseAdapter<T>.BaseViewHolder>(){

    internal var onItemClick: ((View?, Int) -> Unit)? = null
    private var recyclerView: RecyclerView? = null

    private var mEmptyLayout: FrameLayout? = null
    // Counts diff requests; only the latest one is dispatched.
    private var diffGeneration = 0

    inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        init {
            itemView.onClick {
                // adapterPosition can be RecyclerView.NO_POSITION while the holder is not bound.
                onItemClick?.invoke(itemView,adapterPosition)
            }
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?:0
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView = inflater.inflate(resId,parent,false)
        return BaseViewHolder(itemView)
    }

    abstract fun convert(itemView: View?, item: T)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        convert(holder.itemView,data?.get(position) as T)
    }

    fun bindToRecyclerView(view: RecyclerView) {
        // A RecyclerView that already has an adapter is left unchanged, and recyclerView is not
        // set.
        if (view.adapter != null) {
            return
        }
        recyclerView = view
        view.adapter = this
    }

    fun setNewDataByDiff(newList:ArrayList<T>){
        val generation = ++diffGeneration
        doAsync {
            // The diff runs off the main thread. data is swapped on the UI thread just before
            // dispatch, so the counts match the diff's new list. A diff overtaken by a newer request
            // is dropped, so each dispatched diff starts from the list on screen.
            val diffCallback  = DiffCallback(data,newList)
            val diffResult = DiffUtil.calculateDiff(diffCallback,true)
            onComplete {
                if (generation != diffGeneration) return@onComplete
                data = newList
                diffResult.dispatchUpdatesTo(this@BaseAdapter)
            }
        }
    }

    fun setNewData(newList: ArrayList<T>) {
        data = newList
        notifyDataSetChanged()
    }

    fun clearData() {
        // Clears the list in place, so any holder of the same list sees it emptied.
        data?.clear()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(click:(View?,Int)->Unit){
        onItemClick = click
    }
}
