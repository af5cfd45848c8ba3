/*
 * Shows a list of order records in a RecyclerView, or a single placeholder row when the list is
 * empty. The view type decides which holder is inflated, and binding skips the placeholder holder.
 * Each record row fills four text fields from its bean and wires its copy view to an optional
 * listener. The listener reports the copy view and the row's position.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.OnItemClickListener
import com.obvalin.bidaai.mvp.model.OrderRecordBean
import com.obvalin.scanner.R

class OrderRecordAdapter(private var context: Context, private var records: List<OrderRecordBean.RecordsBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_ITEM=1
        private const val TYPE_EMPTY =0
    }

    inner class OrderRecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView = view.findViewById<TextView>(R.id.tv_orderrecord_name)
        val dateView = view.findViewById<TextView>(R.id.tv_orderrecord_date)
        val moneyView = view.findViewById<TextView>(R.id.tv_orderrecord_money)
        val numberView = view.findViewById<TextView>(R.id.tv_orderrecord_no)
        val copyView = view.findViewById<TextView>(R.id.tv_orderrecord_copy)
    }

    // An empty list still shows a single placeholder row
    override fun getItemCount(): Int {
        return if (records.isEmpty()) 1 else records.size
    }
    /**
     * With an empty list there is only position 0, so every requested position maps to the empty
     * type; otherwise all positions use the record type.
     */
    override fun getItemViewType(position: Int): Int {
        return  if (records.isEmpty())TYPE_EMPTY else  TYPE_ITEM
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The placeholder has no data to bind. Returning here keeps the cast below from failing
        // and keeps records.get(0) from running on an empty list.
        if (holder is EmptyViewHolder){
            return
        }
        val orderRecordViewHolder=holder as OrderRecordViewHolder
        val record = records.get(position)
        // The position is captured when the row is bound, so the callback reports the index that
        // was current at that bind.
        orderRecordViewHolder.copyView.setOnClickListener { handleItemClick(holder, position, it) }
        orderRecordViewHolder.titleView.text = record.title
        orderRecordViewHolder.dateView.text = "付款时间:${record.time}"
        orderRecordViewHolder.moneyView.text = "￥${record.balance}"
        orderRecordViewHolder.numberView.text = "订单编号:${record.orderid}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType==TYPE_EMPTY){
            val emptyView=LayoutInflater.from(parent.context).inflate(R.layout.item_empty_cash,parent,false)
            return  EmptyViewHolder(emptyView)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_orderrecord,parent,false)
        return OrderRecordViewHolder(view)
    }

    inner class EmptyViewHolder(itemView:View):RecyclerView.ViewHolder(itemView)
    private var listener:OnItemClickListener?=null
    fun setOnItemClickListener(listener:OnItemClickListener){
        this.listener=listener
    }
    /**
     * If no listener has been set, a tap does nothing. The listener always receives the copy view
     * rather than the tapped view passed in.
     */
    private fun handleItemClick(holder: OrderRecordViewHolder, position: Int, itemView: View){
        listener?.onItemClick(holder.copyView,position)
    }
}
