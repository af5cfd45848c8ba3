/*
 * Shows a recognition result held in a ResultCardBean, which is read from the extras under
 * RESULT_CARD_ACTIVITY_BEAN. showCardContent picks the display by showType: 0 lists the bean's
 * cardList maps in a RecyclerView, and any other value puts fontText in an EditText; the card
 * image is loaded in both cases. A single onClick handles back, image preview, copy and the image
 * show/hide toggle, while list taps arrive in onItemClick. With no bean, the content, copy and
 * item handlers do nothing.
 */
package com.obvalin.scanner.ui.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import adapters.ResultCardAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.ImageLoader
import com.bumptech.glide.Glide
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.bidaai.utils.AvatarLoader
import com.obvalin.bidaai.utils.ClipboardUtils
import com.obvalin.scanner.R
import com.obvalin.scanner.mvp.model.ResultCardBean

/**
 * @see 文件描述: 结果卡展示
 *
 */
class ResultCardActivity:  BaseActivity(),View.OnClickListener,ResultCardAdapter.OnItemClickListener {
    /**
     * Extras key that readExtras uses to fetch the Serializable bean.
     */
    companion object {
        /** ResultCardActivity 需要的 Bean  */
        const val RESULT_CARD_ACTIVITY_BEAN = "result_card_activity_bean"
    }
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }

    }
    /** 字段信息  */
    private var cardBean: ResultCardBean? = null

    /** 字段适配器  */
    private lateinit var resultCardAdapter: ResultCardAdapter

    override fun hasToolbarBackground()  = false

    /**
     * A null bundle or an absent key leaves cardBean null, which turns showCardContent,
     * onItemClick and copyCardContent into no-ops.
     */
    override fun readExtras(bundle: Bundle?) {
        super.readExtras(bundle)
        if (null != bundle) {
            cardBean = bundle.getSerializable(RESULT_CARD_ACTIVITY_BEAN) as ResultCardBean?
        }
    }

    override fun getLayoutId() = R.layout.activity_result_card


    override fun initView() {
        (findCachedView(R.id.tv_title_header) as TextView?)!!.text = "识别结果"

        (findCachedView(R.id.iv_left_icon) as ImageView?)!!.visibility = View.VISIBLE
        (findCachedView(R.id.iv_left_icon) as ImageView?)!!.setImageResource(R.mipmap.ic_arrow_back)
        (findCachedView(R.id.iv_left_icon) as ImageView?)!!.setOnClickListener(this)
        showCardContent();
        bindClickListeners()
    }



    /**
     * Ids not listed here, such as tvResultShare, fall through to the empty else branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.obvalin.scanner.stzj.R.id.iv_left_icon -> finish()

            // Tapping the image hands innerUrl and the image view to ImageLoader, with
            // GlideImageLoader doing the actual load.
            com.obvalin.scanner.stzj.R.id.ivResultCardImg -> apply {
                cardBean?.let {
                    ImageLoader.setSingleImage(it.innerUrl, findCachedView(R.id.ivResultCardImg) as ImageView)
                        .setImageLoadListener(GlideImageLoader()).start(this)
                }
            }

            com.obvalin.scanner.stzj.R.id.tvResultCopy -> apply {
                // The toast is shown before copying and regardless of what copyCardContent copies;
                // the text it returns is discarded.
                showToast("复制成功")
                copyCardContent()
            }
            com.obvalin.scanner.stzj.R.id.tvResultPutImg -> apply {
                // The label drives the state: "收起图片" flips to "打开图片" and hides the image, and any
                // other label flips to "收起图片" and shows it.
                val newLabel = if(TextUtils.equals((findCachedView(R.id.tvResultPutImg) as TextView?)!!.text, "收起图片")) "打开图片" else "收起图片"
                (findCachedView(R.id.tvResultPutImg) as TextView?)!!.text = newLabel
                (findCachedView(R.id.ivResultCardImg) as ImageView?)!!.visibility = if(TextUtils.equals(newLabel, "打开图片")) View.GONE else View.VISIBLE
            }
            else -> {}
        }
    }

    private fun bindClickListeners() {

        findCachedView(R.id.ivResultCardImg)!!.setOnClickListener(this)
        findCachedView(R.id.tvResultCopy)!!.setOnClickListener(this)
        findCachedView(R.id.tvResultPutImg)!!.setOnClickListener(this)
        findCachedView(R.id.tvResultShare)!!.setOnClickListener(this)
    }

    /**
     * 一张图片加载
     */
    class GlideImageLoader : ImageLoader.OnImageLoadListener {
        override fun loadImage(iv: ImageView, url: String) {
            Glide.with(iv.context).load(url).into(iv)
        }
    }

    /**
     * 设置Recyclerview
     */
    private fun setupRecyclerView() {
        // Only called for showType 0, so resultCardAdapter is initialised only on that path, and
        // touching the lateinit field otherwise would throw. Item taps are routed to onItemClick.
        cardBean?.let { bean -> apply {
            // 设置布局
            val linearLayoutManager = LinearLayoutManager(this)
            (findCachedView(R.id.rvResultCard) as RecyclerView?)!!.layoutManager = linearLayoutManager

            // 设置适配器
            resultCardAdapter = ResultCardAdapter(bean.cardList)
            (findCachedView(R.id.rvResultCard) as RecyclerView?)!!.adapter = resultCardAdapter
            resultCardAdapter.setOnItemClickListener(this)
        } }
    }

    /**
     * 设置内容
     */
    private fun showCardContent() {
        cardBean?.let { bean -> apply {
            if (bean.showType == 0) {
                (findCachedView(R.id.rvResultCard) as RecyclerView?)!!.visibility = View.VISIBLE
                setupRecyclerView()
            } else {
                (findCachedView(R.id.edResutltCard) as EditText?)!!.visibility = View.VISIBLE
                (findCachedView(R.id.edResutltCard) as EditText?)!!.setText(bean.fontText)
            }
            // The image is loaded for both display modes, from the same innerUrl that the tap
            // preview uses.
            AvatarLoader.load(this, bean.innerUrl, findCachedView(R.id.ivResultCardImg) as ImageView?)

        } }
    }

    /**
     * position indexes cardList directly. Each value in that row's map is copied in iteration
     * order with a toast per entry, so a two-entry row copies twice.
     */
    override fun onItemClick(position: Int) {
        cardBean?.let { bean -> apply {
            val map = bean.cardList[position]
            for ((_, value) in map) {
                showToast("复制成功")
                ClipboardUtils.copyText(value)
            }
        } }
    }

    /**
     * Builds and copies the text for the current mode and returns it. For showType 0 every map
     * entry becomes "key:value\n", so rows [{Name=A},{No=1}] give "Name:A\nNo:1\n". Other modes
     * copy fontText. The returns inside let leave the whole function.
     */
    private fun copyCardContent():String{
        cardBean?.let { bean -> apply {
            var text: String = ""
            when (bean.showType) {
                0 -> apply {
                    // 0: 列表

                    val cardList = bean.cardList
                    if (cardList.size > 0) {
                        // 得到数据
                        val builder = StringBuilder();
                        for (map in cardList) {
                            for ((key, value) in map) {
                                builder.append(key)
                                builder.append(":")
                                builder.append(value)
                                builder.append("\n")
                            }
                        }
                        text = builder.toString()
                    } else {
                        // An empty list returns "" without touching the clipboard.
                        return text
                    }


                }
                else ->{
                    text = bean.fontText
                }
            }
            ClipboardUtils.copyText(text)
            return text
        } }
        // Reached only when cardBean is null; nothing is copied.
        return ""
    }
}
