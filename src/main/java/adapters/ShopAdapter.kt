/*
 * Renders product entries as RecyclerView rows with a rounded thumbnail, title, label and price,
 * and reports row taps to a listener by position. onCreateViewHolder stores the parent's context,
 * which onBindViewHolder then hands to Glide, so binding relies on a holder having been created
 * first.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.obvalin.scanner.R
import com.obvalin.scanner.mvp.model.ResultCardBean

class ShopAdapter(
    private val dataList: List<ResultCardBean.SimsBean>
) : RecyclerView.Adapter<ShopAdapter.ShopViewHolder>() {

    lateinit var context: Context
    /**
     * Must be set through setOnItemClickListener before a row is tapped; reading an unset lateinit
     * property throws UninitializedPropertyAccessException.
     */
    lateinit var mOnItemClickListener: OnItemClickListener

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    inner class ShopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val wareLabelView: TextView = itemView.findViewById(R.id.tv_wareLabel)
        val priceView: TextView = itemView.findViewById(R.id.tv_skuPrice)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(context)
        return ShopViewHolder(inflater.inflate(R.layout.item_rv_shop, parent, false))
    }

    override fun onBindViewHolder(holder: ShopViewHolder, position: Int) {
        // RoundedCorners takes a radius in pixels, so 20 is 20px whatever the screen density;
        // RESOURCE caching keeps the decoded, rounded image on disk, so later binds skip both the
        // download and the transform.
        val options = RequestOptions.bitmapTransform(RoundedCorners(20))
        Glide.with(context).load(dataList[position].imageUrl).apply(options)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(holder.avatarView)
        holder.titleView.text = dataList[position].skuName
        // The label text gets a fixed prefix and a space, so a wareLabel of null renders as the
        // prefix followed by the text null.
        holder.wareLabelView.text = "京东 ${dataList[position].wareLabel}"
        // The price keeps a fixed escaped prefix and a space in front of skuPrice exactly as the
        // bean holds it, with no number formatting.
        holder.priceView.text = "\uffe5 ${dataList[position].skuPrice}"
        holder.itemView.setOnClickListener {
            mOnItemClickListener.onItemClick(position)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }
}
