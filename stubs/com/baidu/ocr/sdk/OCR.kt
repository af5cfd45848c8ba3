// Stand-in for the Baidu OCR SDK: no cloud here, so words and their boxes come from Debian's tesseract
// and codes from ZXing, returned as the service's JSON; callbacks arrive on the main thread.
package com.baidu.ocr.sdk

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.*
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import java.io.File
import java.util.concurrent.Executors

interface OnResultListener<in T> {
    fun onResult(result: T)
    fun onError(error: OCRError)
}

class OCR private constructor() {
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "ocr").apply { isDaemon = true } }
    private val main = Handler(Looper.getMainLooper())

    /** Succeeds when the recognition engine runs; the token names its version. */
    fun initAccessToken(listener: OnResultListener<AccessToken>, context: Context) =
        work(listener) { AccessToken(exec("tesseract", "--version").lineSequence().first()) }

    fun release() {
        worker.shutdown()
        synchronized(Companion) { if (instance === this) instance = null }
    }

    /**
     * The idCardSide value is ignored and only the front-side labels are read, whereas Baidu's
     * service reads the back side when asked for it.
     */
    fun recognizeIDCard(p: IDCardParams, l: OnResultListener<IDCardResult>) =
        work(l) { IDCardResult(lines(p).joinToString("\n") { it.text }) }

    fun recognizeQrcode(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) =
        work(l) { OcrResponseResult(codes(p)) }

    /**
     * Granularity, vertex and direction options are ignored, and the accurate readers behave
     * exactly like the general ones; the service gives per-character entries only for small
     * granularity, and vertex points only when they are requested.
     */
    fun recognizeGeneral(p: GeneralParams, l: OnResultListener<GeneralResult>) = words(p, l, ::GeneralResult)
    fun recognizeAccurate(p: GeneralParams, l: OnResultListener<GeneralResult>) = words(p, l, ::GeneralResult)
    fun recognizeGeneralBasic(p: GeneralBasicParams, l: OnResultListener<GeneralResult>) = words(p, l, ::GeneralResult)
    fun recognizeAccurateBasic(p: GeneralBasicParams, l: OnResultListener<GeneralResult>) = words(p, l, ::GeneralResult)
    fun recognizeGeneralEnhanced(p: GeneralBasicParams, l: OnResultListener<GeneralResult>) = words(p, l, ::GeneralResult)
    fun recognizeWebimage(p: GeneralBasicParams, l: OnResultListener<GeneralResult>) = words(p, l, ::GeneralResult)
    fun recognizeBankCard(p: BankCardParams, l: OnResultListener<BankCardResult>) = words(p, l, ::BankCardResult)
    /**
     * The licence, plate and invoice readers here return the general line list, whereas the
     * service returns their words_result as fields keyed by name.
     */
    fun recognizeVehicleLicense(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recognizeDrivingLicense(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recognizeLicensePlate(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recognizeBusinessLicense(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recognizeReceipt(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recognizePassport(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = work(l) { OcrResponseResult(fieldsJson(lines(p))) }
    fun recognizeNumbers(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recognizeBusinessCard(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recognizeHandwriting(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recognizeLottery(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recognizeVatInvoice(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recognizeCustom(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recognizeTaxireceipt(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recognizeVincode(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recognizeTrainticket(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recoginzeTripTicket(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recoginzeVihickleSellInvoice(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recoginzeVihickleCertificate(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recoginzeExampleDoc(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recoginzeWrittenText(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recoginzeHuKouPage(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recoginzeNormalMachineInvoice(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recoginzeweightnote(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recoginzemedicaldetail(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)
    fun recoginzeonlinetaxiitinerary(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l)

    /** The one runner of the text types: line-level words with their boxes. */
    private fun <T> words(p: OcrRequestParams, l: OnResultListener<T>, result: (String) -> T) = work(l) { result(wordsJson(lines(p))) }

    private fun words(p: OcrRequestParams, l: OnResultListener<OcrResponseResult>) = words(p, l, ::OcrResponseResult)

    /** Runs [job] off the main thread and answers on it. */
    private fun <T> work(l: OnResultListener<T>, job: () -> T) = worker.execute {
        val answer = try {
            Result.success(job())
        } catch (e: Exception) {
            Result.failure(e)
        }
        main.post { answer.fold(l::onResult) { l.onError(it as? OCRError ?: OCRError(it.message, it)) } }
    }

    companion object {
        private var instance: OCR? = null

        @JvmStatic
        fun getInstance(context: Context): OCR = synchronized(this) { instance ?: OCR().also { instance = it } }

        private class Line(val text: String, val left: Int, val top: Int, val width: Int, val height: Int)

        private fun image(p: OcrRequestParams): File = p.imageFile?.takeIf { it.isFile } ?: throw OCRError("image file not found: ${p.imageFile}")

        private fun exec(vararg command: String): String {
            val process = ProcessBuilder(*command).start()
            val out = process.inputStream.bufferedReader().readText()
            val err = process.errorStream.bufferedReader().readText()
            if (process.waitFor() != 0) throw OCRError("${command[0]} failed: ${err.trim()}")
            return out
        }

        /** tesseract's TSV: a level-4 row gives a line's box, the level-5 rows after it its words. */
        private fun lines(p: OcrRequestParams): List<Line> {
            val lines = mutableListOf<Line>()
            var box: List<String>? = null
            val words = mutableListOf<String>()
            fun flush() {
                val text = words.joinToString(" ").replace(CJK_GAP, "")
                box?.takeIf { text.isNotBlank() }?.let { lines += Line(text, it[6].toInt(), it[7].toInt(), it[8].toInt(), it[9].toInt()) }
                words.clear()
            }
            for (row in exec("tesseract", image(p).path, "stdout", "-l", "chi_sim+eng", "tsv").lines().drop(1).map { it.split('\t') }) {
                if (row[0] == "4") {
                    flush()
                    box = row
                }
                if (row[0] == "5" && row.size > 11 && row[11].isNotBlank()) words += row[11].trim()
            }
            flush()
            return lines
        }

        private val CJK_GAP = Regex("(?<=[\\u3000-\\u9fff\\uff00-\\uffef]) (?=[\\u3000-\\u9fff\\uff00-\\uffef])")

        // The app tells the reply kinds apart by how the JSON starts, so the result list comes first.
        private fun wordsJson(lines: List<Line>) = JsonObject().apply {
            add("words_result", JsonArray().apply {
                lines.forEach { l ->
                    add(JsonObject().apply {
                        addProperty("words", l.text)
                        add("location", box(l))
                        val right = l.left + l.width
                        val bottom = l.top + l.height
                        add("vertexes_location", JsonArray().apply {
                            listOf(l.left to l.top, right to l.top, right to bottom, l.left to bottom).forEach { (x, y) ->
                                add(JsonObject().apply { addProperty("x", x); addProperty("y", y) })
                            }
                        })
                    })
                }
            })
            addProperty("words_result_num", lines.size)
            addProperty("log_id", System.currentTimeMillis())
            // Always 0 here, whereas the service reports the detected orientation when direction
            // detection is requested.
            addProperty("direction", 0)
        }.toString()

        private fun box(l: Line) = JsonObject().apply {
            addProperty("left", l.left); addProperty("top", l.top)
            addProperty("width", l.width); addProperty("height", l.height)
        }

        /** A document's fields, keyed as the stand-in server names card fields. */
        private fun fieldsJson(lines: List<Line>) = JsonObject().apply {
            val fields = JsonObject()
            lines.forEachIndexed { i, l ->
                val (name, value) = standin.Recognizer.field(l.text, i + 1)
                fields.add(name, JsonObject().apply {
                    addProperty("words", value)
                    add("words_location", box(l))
                })
            }
            add("words_result", fields)
            addProperty("words_result_num", fields.size())
            addProperty("log_id", System.currentTimeMillis())
        }.toString()

        private fun codes(p: OcrRequestParams): String {
            val bitmap = BitmapFactory.decodeFile(image(p).path) ?: throw OCRError("image not readable: ${p.imageFile}")
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            return codesJson(pixels, bitmap.width, bitmap.height)
        }

        private fun codesJson(pixels: IntArray, width: Int, height: Int): String {
            val source = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
            val found = try {
                GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(source, mapOf(DecodeHintType.TRY_HARDER to true)).toList()
            } catch (e: NotFoundException) {
                emptyList()
            }
            return JsonObject().apply {
                add("codes_result", JsonArray().apply {
                    found.forEach { code ->
                        add(JsonObject().apply {
                            addProperty("type", code.barcodeFormat.name)
                            add("text", JsonArray().apply { add(code.text) })
                        })
                    }
                })
                addProperty("codes_result_num", found.size)
                addProperty("log_id", System.currentTimeMillis())
            }.toString()
        }
    }
}
