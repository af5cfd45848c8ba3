/*
 * Shows one recognition result held in a ResultCardBean restored from the saved state bundle: a
 * Glide-loaded image, a title, a description and an optional list of similar items. readExtras
 * must fill resultCard before initView runs, because initView only sets up the header and click
 * targets when the card is null. The header title switches between fixed text and the item name as
 * the app bar expands and collapses. Clicks on the back icon, the image and the web link are
 * routed through onClick, and list taps through onItemClick, which asks for confirmation before
 * opening an item externally.
 */
package com.obvalin.scanner.ui.activities

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.ocr.JdAppLauncher
import app.ui.base.ImageLoader
import adapters.ShopAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.appbar.AppBarLayout
import com.obvalin.bidaai.ui.activitys.WebActivity
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.bidaai.ui.widgets.CustomDialogAsApple
import com.obvalin.bidaai.ui.widgets.DialogListener
import com.obvalin.scanner.R
import com.obvalin.scanner.mvp.model.ResultCardBean
import com.obvalin.scanner.ui.widgets.AppBarStateChangeListener
import com.obvalin.bidaai.utils.ClickGuard

class AiResultActivity : BaseActivity(), View.OnClickListener, ShopAdapter.OnItemClickListener {

    /**
     * Maps layout ids to views so that repeated lookups in initView and the listeners skip
     * findViewById.
     */
    private val viewCache = HashMap<Int, View?>()

    /**
     * Returns the cached view when there is one; otherwise it looks the view up and stores it only
     * if found, so a missing id is searched again on every call.
     */
    private fun findCachedView(resId: Int): View? {
        var view: View? = viewCache[resId]
        if (view == null) {
            view = findViewById<View>(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }

    /**
     * Null until readExtras restores it; every content branch below checks it first.
     */
    private var resultCard: ResultCardBean? = null
    /**
     * Replaced by a new dialog on each list tap, so the listener always dismisses the most
     * recently shown one.
     */
    private var confirmDialog: CustomDialogAsApple? = null

    override fun readExtras(savedInstanceState: Bundle?) {
        super.readExtras(savedInstanceState)
        // The card comes only from the saved state bundle, so on a null bundle it stays null and
        // initView skips all result content.
        if (savedInstanceState != null) {
            resultCard =
                savedInstanceState.getSerializable("result_card_activity_bean") as ResultCardBean?
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ai_scan;
    }

    override fun hasToolbarBackground(): Boolean {
        return false
    }

    /**
     * The header, back icon and click targets are wired even without a card, so back navigation
     * still works on an empty screen.
     */
    override fun initView() {

        (findCachedView(R.id.tv_title_header) as TextView).text = "查找结果"
        (findCachedView(R.id.iv_left_icon) as ImageView).visibility = View.VISIBLE
        (findCachedView(R.id.iv_left_icon) as ImageView).setImageResource(R.mipmap.ic_arrow_back)
        (findCachedView(R.id.iv_left_icon) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.iv_img) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.tv_jump_web) as TextView).setOnClickListener(this)
        val bean = resultCard
        if (bean != null) {
            Glide.with(this)
                    .load(bean.getInnerUrl())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(findCachedView(R.id.iv_img) as ImageView)
            (findCachedView(R.id.tv_title1) as TextView).text = bean.getWiki()?.getName()
            (findCachedView(R.id.appbar_layout) as AppBarLayout).addOnOffsetChangedListener(object : AppBarStateChangeListener() {
                // Only the two end states change the header; intermediate offsets leave whatever
                // text was last set.
                override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                    if (state === State.EXPANDED) {
                        (findCachedView(R.id.tv_title_header) as TextView).text = "查找结果"
                    } else if (state === State.COLLAPSED) {
                        (findCachedView(R.id.tv_title_header) as TextView).text =
                                bean.getWiki()?.getName()
                    }
                }
            })
            // TextUtils.isEmpty is true for null as well, so a missing wiki or description falls
            // back to the failure message.
            if (TextUtils.isEmpty(bean.getWiki()?.getBaikeDescription())) {
                (findCachedView(R.id.tv_info) as TextView).text = "百科识别失败，请稍候再试"
            } else {
                (findCachedView(R.id.tv_info) as TextView).text =
                        bean.getWiki()?.getBaikeDescription()
            }
            // A null or empty list hides the whole rl_shop block instead of showing an empty
            // RecyclerView.
            if (bean.getSims() != null && bean.getSims()!!.size > 0) {
                val shopAdapter = ShopAdapter(bean.getSims())
                (findCachedView(R.id.recy_shop) as RecyclerView).adapter = shopAdapter
                (findCachedView(R.id.recy_shop) as RecyclerView).addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL))
                shopAdapter.setOnItemClickListener(this)
            } else {
                (findCachedView(R.id.rl_shop) as RelativeLayout).visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {
        // Taps that ClickGuard reports as too fast are dropped before any action runs.
        if (ClickGuard.isFastClick(v)) {
            return
        }
        when (v?.id) {
            com.obvalin.scanner.stzj.R.id.iv_left_icon -> {
                onBackPressed()
            }
            com.obvalin.scanner.stzj.R.id.iv_img -> {
                val bean: ResultCardBean? = resultCard
                // Without a URL there is nothing to preview, so the tap does nothing.
                if (bean != null && bean.getInnerUrl() != null) {
                    // The preview loads through GlideImageLoader, which fetches the URL into the
                    // view it is given.
                    ImageLoader.setSingleImage(bean.getInnerUrl(), findCachedView(R.id.iv_img) as ImageView)
                            .setImageLoadListener(GlideImageLoader())
                            .start(this)
                }
            }
            com.obvalin.scanner.stzj.R.id.tv_jump_web -> {
                val bean: ResultCardBean? = resultCard
                if (bean != null) {
                    // A null wiki puts null values under both keys, and WebActivity receives them
                    // as they are.
                    val bundle = Bundle()
                    bundle.putString("web_title", bean.getWiki()?.getName())
                    bundle.putString("web_url", bean.getWiki()?.getBaikeUrl())
                    openActivity(WebActivity::class.java, bundle)
                }
            }
            else -> {
            }
        }
    }

    override fun onItemClick(position: Int) {
        // The listener captures position, so the right button acts on the row that was tapped.
        confirmDialog = CustomDialogAsApple(getActivityContext(), object : DialogListener() {
            override fun onClick(v: View) {
                // Dismissing is skipped while the activity is finishing, and only a showing dialog
                // is dismissed.
                if (!this@AiResultActivity.isFinishing) {
                if (confirmDialog != null && confirmDialog!!.isShowing) {
                        confirmDialog!!.dismiss()
                    }
                }
                val bean = resultCard
                when (v.id) {
                    R.id.dialog_btn_left -> {
                        // 取消: the dialog is dismissed above and nothing opens.
                    }
                    R.id.dialog_btn_right -> {
                        // This return exits only the button handler, leaving the dialog already
                        // dismissed.
                        if (bean == null) return
                        // Assumes sims is non-null and that position is still a valid index into
                        // it.
                        val skuId: String = bean.getSims()!!.get(position).getSkuId().toString()

                        // If the package is installed, the app is opened directly with the SKU id.
                        if (JdAppLauncher.isInstalled(this@AiResultActivity, "com.jingdong.app.mall")) {
                            JdAppLauncher.openJdApp(this@AiResultActivity, skuId);
                        } else {
                            this@AiResultActivity.showToast("您未安装京东App")
                            // Without the app installed, the item is opened the other way
                            val skuName: String = bean.getSims()!!.get(position).getSkuName()
                            JdAppLauncher.openJdItem(this@AiResultActivity, skuId, skuName)
                        }
                    }
                }
            }
        })
        // The texts are set before show; the two labels belong to the dialog_btn_left and
        // dialog_btn_right cases handled above.
        confirmDialog!!.setTitle("提示")
        confirmDialog!!.setContent("要打开京东商城")
        confirmDialog!!.setLeft("取消")
        confirmDialog!!.setRight("打开")
        confirmDialog!!.show()
    }

    /**
     * Loads with Glide's default caching, unlike the header image, which sets RESOURCE.
     */
    class GlideImageLoader : ImageLoader.OnImageLoadListener {
        override fun loadImage(iv: ImageView, url: String) {
            Glide.with(iv.context).load(url).into(iv)
        }
    }



}
