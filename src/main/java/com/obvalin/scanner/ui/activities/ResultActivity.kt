/*
 * Shows the outcome of a recognition run: it reads the image path and the raw result string from
 * the launching intent, loads the image into the FreehandView and fills result_edit with text
 * built from the result. The result is classified by plain substring checks on the raw string and
 * parsed with Gson into one of four model types. Each branch sets the view's orientation and image
 * and appends lines to a shared StringBuilder. Two branches also push recognised boxes into the
 * view once the image is ready. Every view is fetched through findCachedView.
 */
package com.obvalin.scanner.ui.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.obvalin.bidaai.ui.activitys.base.BaseActivity
import com.obvalin.bidaai.utils.ToastUtils
import com.obvalin.scanner.R
import com.obvalin.scanner.mvp.model.OCRCodeResult
import com.obvalin.scanner.mvp.model.OCRPassportResult
import com.obvalin.scanner.mvp.model.OCRResult
import com.obvalin.scanner.mvp.model.OCRResultA
import com.obvalin.scanner.mvp.views.FreehandView

class ResultActivity : BaseActivity() {
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Memoises findViewById: the first hit for an id is stored in viewCache and returned on later
     * calls, while a missing id returns null and is not stored, so the next call searches the
     * layout again.
     */
    fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }

    }
    override fun hasToolbarBackground()  = true

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_result;
    }

    /**
     * The toggle, close and copy buttons are wired before the extras are read, so they work even
     * when no image path is passed. The toggle compares the button label: "收起" switches to "展开"
     * and hides the FreehandView, and any other label switches back and shows it.
     */
    override fun initView() {
        // 获取文字识别后的文字和图片
        (findCachedView(R.id.resultbutton) as TextView).setOnClickListener { v ->
            if ((findCachedView(R.id.resultbutton) as TextView).text.equals("收起")) {
                (findCachedView(R.id.resultbutton) as TextView).setText("展开")
                (findCachedView(R.id.iv_photo_view) as FreehandView).setVisibility(View.GONE)
            } else {
                (findCachedView(R.id.resultbutton) as TextView).setText("收起")
                (findCachedView(R.id.iv_photo_view) as FreehandView).setVisibility(View.VISIBLE)
            }
        }
        (findCachedView(R.id.result_close) as ImageView).setOnClickListener { v -> finish() }
        (findCachedView(R.id.resultcopy) as TextView).setOnClickListener { v ->
            val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the current contents of result_edit, including any edits the user made, as
            // plain text with an empty label.
            cmb.setPrimaryClip(ClipData.newPlainText("", (findCachedView(R.id.result_edit) as EditText).text))
            ToastUtils.show(getActivityContext(), "已复制")
        }
        // The extras must be non-null or this throws. A missing filePath skips everything below,
        // leaving result_img visible and result_edit as the layout defines it.
        val filePath = intent.extras!!["filePath"] as String?
        if (filePath != null) {
            (findCachedView(R.id.result_img) as ImageView).setVisibility(View.GONE)
            //<FreehandView-面板触摸的操作>
            (findCachedView(R.id.iv_photo_view) as FreehandView)
                .setOnWordSelectedListener(object : FreehandView.OnWordSelectedListener {
                    // A cleared selection changes nothing. A selection copies every entry returned
                    // by getWordsResults, one per line, into result_edit and replaces its text.
                    override fun onSelectionChanged(hasSelection: Boolean) {
                        if (hasSelection) {
                            //如果当前选择的字符长度不为0
                            if ((findCachedView(R.id.iv_photo_view) as FreehandView).getWordsResults().words_result
                                    .size > 0
                            ) {
                                val selectedText =
                                    StringBuffer()
                                for (wordsResult in (findCachedView(R.id.iv_photo_view) as FreehandView).getWordsResults().words_result) {
                                    selectedText.append(wordsResult.words)
                                    selectedText.append('\n')
                                }
                                (findCachedView(R.id.result_edit) as EditText).setText(selectedText)
                            }
                        }
                    }
                })
            // Collects the display text across whichever branch runs and the catch block; it is
            // written to result_edit only once, after the try.
            val text = StringBuilder()
            try {
                val scanResult = intent.extras!!["result"] as String
                // The branches are tried in this order on the raw text, so the first match wins:
                // {"words_result":[...]} goes to the list branch and {"words_result":{...}} to the
                // dictionary branch. The key must directly follow an opening brace. A space after
                // the colon, as in {"words_result": {...}}, sends a dictionary payload to the list
                // branch.
                if (scanResult.contains("{\"words_result\":")) {
                    if (scanResult.contains("{\"words_result\":{")) {
                        //字典
                        val passportResult =
                            Gson().fromJson(scanResult, OCRPassportResult::class.java)
                        (findCachedView(R.id.iv_photo_view) as FreehandView).setOrientation(SubsamplingScaleImageView.ORIENTATION_0)
                        (findCachedView(R.id.iv_photo_view) as FreehandView).setImage(ImageSource.uri(filePath))
                        // Each value is an OCRPassportResult.Word, giving one "key:words\n"
                        // line per entry.
                        for ((key, value) in passportResult.words_result) {
                            // Example: key "Name" with words "LI" yields the line "Name:LI".
                            text.append("$key:")
                            text.append(value.words + "\n")
                        }
                    } else {
                        //文字处理 words_result
                        val textResult =
                            Gson().fromJson(scanResult, OCRResult::class.java)
                        // direction is scaled to degrees, so 0, 1, 2 and 3 become 0, 90, 180 and
                        // 270, the values the view's orientation constants use.
                        val ocrResults: List<OCRResult.WordsResult> =
                            textResult.words_result
                        (findCachedView(R.id.iv_photo_view) as FreehandView).setOrientation(textResult.direction * 90)
                        (findCachedView(R.id.iv_photo_view) as FreehandView).setImage(ImageSource.uri(filePath))
                        (findCachedView(R.id.iv_photo_view) as FreehandView).setOnImageEventListener(object :
                            SubsamplingScaleImageView.OnImageEventListener {
                            // The word boxes are handed over only once the view reports it is
                            // ready with the loaded image, and they are passed at scale 1f.
                            override fun onReady() {
                                (findCachedView(R.id.iv_photo_view) as FreehandView).setRandomMode(false)
                                (findCachedView(R.id.iv_photo_view) as FreehandView)
                                    .setGeneralResult(textResult.getGeneralResult(), 1f)
                            }

                            // Load errors are ignored here: the image stays blank, but the text
                            // below is still built.
                            override fun onImageLoaded() {}
                            override fun onPreviewLoadError(e: Exception) {}
                            override fun onImageLoadError(e: Exception) {}
                            override fun onTileLoadError(e: Exception) {}
                            override fun onPreviewReleased() {}
                        })
                        // One line per recognised entry, in list order.
                        for (ocrResult in ocrResults) {
                            text.append(ocrResult.words)
                            text.append('\n')
                        }
                    }
                } else if (scanResult.contains("{\"codes_result\":")) {
                    //二维码
                    val qrcodeResult =
                        Gson().fromJson(scanResult, OCRCodeResult::class.java)
                    (findCachedView(R.id.iv_photo_view) as FreehandView).setOrientation(SubsamplingScaleImageView.ORIENTATION_0)
                    (findCachedView(R.id.iv_photo_view) as FreehandView).setImage(ImageSource.uri(filePath))
                    // A null codes_result adds nothing. Each code's text lines are joined with
                    // newlines, but codes are not separated from each other: texts ["a","b"] and
                    // ["c"] give "a\nbc\n".
                    val codeResults = qrcodeResult.codes_result
                    if (codeResults != null) {
                        for (codeResult in codeResults) {
                            text.append(TextUtils.join("\n", codeResult.text))
                        }
                        text.append("\n")
                    }
                } else if (scanResult.contains("\"img_direction\"")) {
                    //单词卡
                    val general_words =
                        Gson().fromJson(scanResult, OCRResultA::class.java)
                    // Same flow as the list branch, but the orientation comes from img_direction
                    // and each line from the nested words.word.
                    val ocr_array: List<OCRResultA.WordsResult> = general_words.results
                    (findCachedView(R.id.iv_photo_view) as FreehandView).setOrientation(general_words.img_direction * 90)
                    (findCachedView(R.id.iv_photo_view) as FreehandView).setImage(ImageSource.uri(filePath))
                    (findCachedView(R.id.iv_photo_view) as FreehandView).setOnImageEventListener(object :
                        SubsamplingScaleImageView.OnImageEventListener {
                        override fun onReady() {
                            (findCachedView(R.id.iv_photo_view) as FreehandView).setRandomMode(false)
                            (findCachedView(R.id.iv_photo_view) as FreehandView)
                                .setGeneralResult(general_words.getGeneralResult(), 1f)
                        }

                        override fun onImageLoaded() {}
                        override fun onPreviewLoadError(e: Exception) {}
                        override fun onImageLoadError(e: Exception) {}
                        override fun onTileLoadError(e: Exception) {}
                        override fun onPreviewReleased() {}
                    })
                    for (ocrResult in ocr_array) {
                        text.append(ocrResult.words.word)
                        text.append('\n')
                    }
                } else {
                    //直接显示字符
                    (findCachedView(R.id.iv_photo_view) as FreehandView).setOrientation(SubsamplingScaleImageView.ORIENTATION_0)
                    (findCachedView(R.id.iv_photo_view) as FreehandView).setImage(ImageSource.uri(filePath))
                    // Plain text (the ID-card lines) is shown as it is; any other payload is parsed
                    // and re-serialised as JSON. Invalid JSON throws here and is handled by the catch.
                    val json = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                    // Only a leading "{" triggers re-serialisation, checked after leading
                    // whitespace is dropped. For example, "[1,2]" or a plain text line is appended
                    // unchanged.
                    if (!scanResult.trimStart().startsWith("{")) text.append(scanResult)
                    else text.append(
                        json.toJson(
                            JsonParser.parseString(
                                scanResult
                            )
                        )
                    )
                }
            } catch (e: Exception) {
                // Any failure above lands here. text may already hold partial output from the
                // failed branch, and the re-serialised JSON is appended after it; a payload that
                // is no JSON, or none, is appended as it is.
                e.printStackTrace()
                // Read as nullable here, because the value read inside the try is out of scope in
                // the catch.
                val scanResult = intent.extras!!["result"] as String?
                val json = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                text.append(
                    runCatching { json.toJson(JsonParser.parseString(scanResult)) }
                        .getOrDefault(scanResult ?: "")
                )
            }
            (findCachedView(R.id.result_edit) as EditText).setText(text)
        }
    }
}
