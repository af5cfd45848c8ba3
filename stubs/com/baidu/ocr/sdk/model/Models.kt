// Stand-in for the Baidu OCR SDK's request and result models (only what the app uses).
package com.baidu.ocr.sdk.model

import java.io.File

class AccessToken(val accessToken: String)

/** One recognized field; its text is the string form. */
class Word(private val words: String) {
    override fun toString() = words
}

/** A recognition request: the image file. */
open class OcrRequestParams {
    var imageFile: File? = null
}

open class GeneralBasicParams : OcrRequestParams() {
    var detectDirection = false
}

class GeneralParams : GeneralBasicParams() {
    var vertexesLocation = false
    var recognizeGranularity: String? = null

    companion object {
        const val GRANULARITY_SMALL = "small"
    }
}

class BankCardParams : OcrRequestParams()

class IDCardParams : OcrRequestParams() {
    var idCardSide: String? = null
    var detectDirection = false
    var imageQuality = 20
    var detectRisk = false
}

/** The service's reply as JSON text. */
open class OcrResponseResult(val jsonRes: String)

class GeneralResult(jsonRes: String) : OcrResponseResult(jsonRes)

class BankCardResult(jsonRes: String) : OcrResponseResult(jsonRes)

/** ID card front fields read after their printed labels; null where a label was not found. */
class IDCardResult(text: String) {
    private val flat = text.replace(Regex("\\s+"), "")
    val name = field("姓名")
    val gender = field("性别")
    val ethnic = field("民族")
    val birthday = field("出生")
    val address = field("住址")
    val idNumber = field("公民身份号码")

    private fun field(label: String): Word? {
        val at = flat.indexOf(label)
        if (at < 0) return null
        val start = at + label.length
        val end = LABELS.map { flat.indexOf(it, start) }.filter { it >= 0 }.minOrNull() ?: flat.length
        return flat.substring(start, end).takeIf { it.isNotEmpty() }?.let(::Word)
    }

    private companion object {
        val LABELS = listOf("姓名", "性别", "民族", "出生", "住址", "公民身份号码")
    }
}
