/*
 * Shows each string map in the list as one editable result card and reports taps on a card's icon
 * to a listener by adapter position. The inflation context is captured when a holder is created,
 * and the listener is a lateinit property, so setOnItemClickListener must be called before any
 * icon can be tapped.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.scanner.R

class ResultCardAdapter(private val resultList: List<HashMap<String, String>>) :
    RecyclerView.Adapter<ResultCardAdapter.ResultCardViewHolder>() {

    lateinit var context: Context
    lateinit var mOnItemClickListener: OnItemClickListener

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    inner class ResultCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val keyView: TextView = view.findViewById(R.id.tvResultCardKey)
        val valueEdit: EditText = view.findViewById(R.id.etResultCardValue)
        val iconView: ImageView = view.findViewById(R.id.ivResultCardValue)
    }

    override fun getItemCount(): Int = resultList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultCardViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(context)
        return ResultCardViewHolder(inflater.inflate(R.layout.item_rv_result_card, parent, false))
    }

    override fun onBindViewHolder(holder: ResultCardViewHolder, position: Int) {
        // Each entry overwrites the same key and value views, so a one-entry map shows its single
        // pair, while an empty map leaves whatever a recycled holder last displayed.
        for ((key, value) in resultList[position]) {
            holder.keyView.text = key
            holder.valueEdit.setText(value)
        }
        holder.itemView.tag = position
        // The lambda captures the position at bind time, and this listener replaces any listener
        // left from an earlier bind.
        holder.iconView.setOnClickListener {
            mOnItemClickListener.onItemClick(position)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }
}
