/*
 * Shows a selectable list of VIP offers in a RecyclerView and highlights one entry. The adapter
 * preselects an entry on construction. A tap calls the registered listener and then redraws every
 * row. Binding reads selectedPosition to pick highlighted or plain styling. The listener must be
 * set before any tap, and it may call setSelectedPosition to move the highlight before that
 * redraw.
 */
package app.adapter

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.bidaai.mvp.model.VipBean
import com.obvalin.scanner.R

class VipAdapter(private val vipList: List<VipBean.ListBean>): RecyclerView.Adapter<VipAdapter.VipViewHolder>(){

    /**
     * Assigned in onCreateViewHolder, so it is available by the time onBindViewHolder resolves
     * colors, since a holder is always created before it is bound.
     */
    lateinit var context: Context
    lateinit var mOnItemClickListener: OnItemClickListener
    /**
     * Stays 0 if no entry matches or the list is empty. Callers can read it here or through
     * getPosition.
     */
    var selectedPosition = 0
        private set

    // Preselect the first item with activity type 1
    init {
        for ((index, _) in vipList.withIndex()) {
            if (vipList[index].activityType == 1) {
                selectedPosition = index
                break
            }
        }
    }

    /**
     * Clicking before setOnItemClickListener throws, because the listener is lateinit. The
     * listener runs before the full redraw, so a call it makes to setSelectedPosition shows up
     * in that redraw.
     */
    private fun handleItemClick(position:Int,itemView:View){
        mOnItemClickListener.onItemClick(position)
        notifyDataSetChanged()
    }
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    /**
     * Only stores the index without redrawing. Any change appears on the next bind, such as the
     * full refresh after a click.
     */
    fun setSelectedPosition(myPos: Int) {
        selectedPosition = myPos
    }

    fun getPosition() = selectedPosition

    override fun getItemCount(): Int {
        return vipList.size
    }

    override fun onBindViewHolder(holder: VipViewHolder, position: Int) {
        vipList[position].let {
            holder.titleView.text = it.title
            // The label keeps its space when hidden because it uses INVISIBLE, so rows line up
            // whether or not a top title exists.
            if (TextUtils.isEmpty(it.topTitle)) {
                holder.labelView.visibility = View.INVISIBLE
            } else {
                holder.labelView.text = it.topTitle
                holder.labelView.visibility = View.VISIBLE
            }
            holder.curMoneyView.text = "￥${it.price}"
            // A zero or negative old price hides the struck-through original price. For example,
            // oldPrice 0 leaves only the current price visible.
            if (it.oldPrice > 0) {
                holder.moneyView.visibility = View.VISIBLE
                holder.moneyView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                holder.moneyView.text = "原价：${it.oldPrice}"
            } else {
                holder.moneyView.visibility = View.INVISIBLE
            }
            // The position is captured at bind time. Every click triggers a full refresh that
            // rebinds each row, so the captured indexes are renewed.
            holder.rootLayout.setOnClickListener { handleItemClick(position, it) }
            // Both branches set the background and both text colors, so a recycled holder never
            // keeps the highlight from its previous row.
            if (selectedPosition == position) {
                holder.rootLayout.setBackgroundResource(R.drawable.shape_vip_adapter)
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_1D2E60))
                holder.curMoneyView.setTextColor(ContextCompat.getColor(context, R.color.color_FF7563))
            } else {
                holder.rootLayout.setBackgroundResource(R.drawable.shape_vip_adapter_none)
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.curMoneyView.setTextColor(ContextCompat.getColor(context, R.color.color_939AA3))
            }
            holder.itemView.tag = position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_rv_vip,parent,false)
        return VipViewHolder(view)
    }

    inner class VipViewHolder(view:View):RecyclerView.ViewHolder(view){
        val rootLayout = view.findViewById<LinearLayout>(R.id.rlVipItemRoot)
        val curMoneyView = view.findViewById<TextView>(R.id.tvVipItemCurMoney)
        val moneyView = view.findViewById<TextView>(R.id.tvVipItemMoney)
        val titleView = view.findViewById<TextView>(R.id.tvVipItemTitle)
        val labelView = view.findViewById<TextView>(R.id.tvVipItemLable)
    }
}
