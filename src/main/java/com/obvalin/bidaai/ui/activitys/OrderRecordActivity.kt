/*
 * Lists the current user's order records in a pull-to-refresh list and copies an order's ID to the
 * clipboard when its row is tapped. initView sets up the header, registers this activity as
 * refresh listener, builds the adapter on the shared orderRecords list and starts the first load.
 * Each load, first or from a pull, replaces the list contents in place and notifies the adapter. A
 * failed load or a non-200 status ends the refresh as failed and leaves the old rows.
 */
package com.obvalin.bidaai.ui.activitys

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvalin.bidaai.mvp.model.BaseResponse
import com.obvalin.bidaai.mvp.model.OrderRecordBean
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.bidaai.utils.ClipboardUtils
import com.obvalin.scanner.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import app.adapter.OrderRecordAdapter
import manager.OrderApi
import app.listener.OnItemClickListener
import app.user.UserManager
import net.ResponseCallback

class OrderRecordActivity : BaseActivity(), View.OnClickListener, OnRefreshListener {

    private var recordAdapter: OrderRecordAdapter? = null
    /**
     * Handed to the adapter once and only cleared and refilled, never reassigned, so the adapter
     * always reads the same list.
     */
    private var orderRecords: MutableList<OrderRecordBean.RecordsBean> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_order_record
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title_header).text = "我的订单"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)

        findViewById<SmartRefreshLayout>(R.id.srl_drawcash).setOnRefreshListener(this)

        initRecyclerView()
        loadOrderRecords()
    }

    /**
     * Fetches the records for the current user id. The refresh counts as a success only for status
     * 200, and the list is cleared before adding, so a refresh replaces the rows instead of
     * appending to them.
     */
    private fun loadOrderRecords() {
        OrderApi.getInstance(getApp())
            .getOrderRecords(UserManager.getInstance().getUserId(), object :
                ResponseCallback<BaseResponse<OrderRecordBean>>() {
                override fun onError(e: com.obvalin.library.net.neterror.Throwable) {
                    findViewById<SmartRefreshLayout>(R.id.srl_drawcash).finishRefresh(false)
                }

                override fun onNext(t: BaseResponse<OrderRecordBean>) {
                    if (t.status == 200) {
                        findViewById<SmartRefreshLayout>(R.id.srl_drawcash).finishRefresh(true)
                        orderRecords.clear()
                        orderRecords.addAll(t.data.records)
                        recordAdapter?.notifyDataSetChanged()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.srl_drawcash).finishRefresh(false)
                    }
                }
            })
    }

    private fun initRecyclerView() {
        recordAdapter = OrderRecordAdapter(this, orderRecords)
        findViewById<RecyclerView>(R.id.recy_drawcash).setAdapter(recordAdapter)
        // The position comes from the adapter and indexes the same list the adapter shows.
        recordAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                if (orderRecords != null && orderRecords!!.size > 0) {
                    showToast("订单号已复制到剪切板!")
                    ClipboardUtils.copyText(orderRecords[position].orderid)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.obvalin.scanner.stzj.R.id.iv_left_icon -> {
                finish()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadOrderRecords()
    }

    override fun hasToolbarBackground(): Boolean {
        return false
    }

}
