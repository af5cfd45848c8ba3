/*
 * Each public method builds a request naming the picture file and hands it to the OCR SDK instance
 * together with a listener; the result comes later through that listener, never as a return value.
 * The requests differ only in options: a bare file, a basic request with orientation detection, or
 * a located request that also asks for box corners. The shared reply adapter feeds success and
 * failure into the same RecognizeCallback method, so a caller tells them apart only by the text it
 * gets.
 */
package app.oss

import android.content.Context
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.BankCardParams
import com.baidu.ocr.sdk.model.GeneralBasicParams
import com.baidu.ocr.sdk.model.GeneralParams
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import java.io.File

/**
 * One OCR SDK call per recognition type on the picture at filePath. The callback gets the reply's
 * JSON, or the error's message when the recognition fails.
 */
object OcrRecognizer {

    /**
     * Single-method callback whose string is either the reply's jsonRes or the error message,
     * which is empty when the error has none.
     */
    interface RecognizeCallback {
        fun onRecognized(result: String)
    }

    /**
     * Generic over the SDK's result type, so one adapter serves every call below; T is inferred
     * from each SDK method's listener parameter.
     */
    private fun <T : OcrResponseResult> reply(callback: RecognizeCallback) = object : OnResultListener<T> {
        // jsonRes is the raw reply text, passed on unparsed.
        override fun onResult(result: T) = callback.onRecognized(result.jsonRes)
        // A null error message becomes an empty string.
        override fun onError(error: OCRError) = callback.onRecognized(error.message ?: "")
    }

    /**
     * Fetched anew for each request instead of being held in a field.
     */
    private fun ocr(context: Context) = OCR.getInstance(context)

    /**
     * Bare request with only the image file and the SDK's defaults for all else; the card, ticket
     * and invoice types use it.
     */
    private fun params(filePath: String) = OcrRequestParams().apply { imageFile = File(filePath) }

    /**
     * Basic text requests ask the service to detect the page's orientation.
     */
    private fun basicParams(filePath: String) = GeneralBasicParams().apply {
        detectDirection = true
        imageFile = File(filePath)
    }

    /** Word-level boxes with their four corners. */
    private fun locatedParams(filePath: String) = GeneralParams().apply {
        detectDirection = true
        // Asks for the corner points of each returned box.
        vertexesLocation = true
        recognizeGranularity = GeneralParams.GRANULARITY_SMALL
        imageFile = File(filePath)
    }

    /**
     * recognizeGeneral and recognizeAccurate share the located request, so both return corner
     * points per box.
     */
    @JvmStatic fun recognizeGeneral(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeGeneral(locatedParams(filePath), reply(callback))
    @JvmStatic fun recognizeAccurate(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeAccurate(locatedParams(filePath), reply(callback))
    @JvmStatic fun recognizeGeneralBasic(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeGeneralBasic(basicParams(filePath), reply(callback))
    /**
     * Same SDK call as recognizeGeneral but with a default GeneralParams: no orientation
     * detection, no corners, default granularity.
     */
    @JvmStatic fun recognizeGeneralDefault(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeGeneral(GeneralParams().apply { imageFile = File(filePath) }, reply(callback))
    @JvmStatic fun recognizeAccurateBasic(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeAccurateBasic(basicParams(filePath), reply(callback))
    @JvmStatic fun recognizeGeneralEnhanced(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeGeneralEnhanced(basicParams(filePath), reply(callback))
    /**
     * Web-image text uses the basic request with orientation detection, like the two calls above.
     */
    @JvmStatic fun recognizeWebImage(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeWebimage(basicParams(filePath), reply(callback))
    /**
     * Bank cards take their own params type, set only to the file.
     */
    @JvmStatic fun recognizeBankCard(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeBankCard(BankCardParams().apply { imageFile = File(filePath) }, reply(callback))
    @JvmStatic fun recognizeVehicleLicense(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeVehicleLicense(params(filePath), reply(callback))
    @JvmStatic fun recognizeDrivingLicense(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeDrivingLicense(params(filePath), reply(callback))
    @JvmStatic fun recognizeLicensePlate(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeLicensePlate(params(filePath), reply(callback))
    @JvmStatic fun recognizeBusinessLicense(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeBusinessLicense(params(filePath), reply(callback))
    @JvmStatic fun recognizeReceipt(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeReceipt(params(filePath), reply(callback))
    @JvmStatic fun recognizePassport(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizePassport(params(filePath), reply(callback))
    @JvmStatic fun recognizeNumbers(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeNumbers(params(filePath), reply(callback))
    @JvmStatic fun recognizeQrcode(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeQrcode(params(filePath), reply(callback))
    @JvmStatic fun recognizeBusinessCard(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeBusinessCard(params(filePath), reply(callback))
    @JvmStatic fun recognizeHandwriting(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeHandwriting(params(filePath), reply(callback))
    @JvmStatic fun recognizeLottery(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeLottery(params(filePath), reply(callback))
    /**
     * The public name differs from the SDK method: this calls recognizeVatInvoice.
     */
    @JvmStatic fun recognizeValueAdded(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeVatInvoice(params(filePath), reply(callback))
    @JvmStatic fun recognizeCustom(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeCustom(params(filePath), reply(callback))
    /**
     * From here the wrapper names differ from the SDK methods they call, e.g. recognizeTaxiCoupon
     * calls recognizeTaxireceipt and recognizeVin calls recognizeVincode.
     */
    @JvmStatic fun recognizeTaxiCoupon(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeTaxireceipt(params(filePath), reply(callback))
    @JvmStatic fun recognizeVin(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeVincode(params(filePath), reply(callback))
    @JvmStatic fun recognizeTrainTicket(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recognizeTrainticket(params(filePath), reply(callback))
    /**
     * The SDK methods from here down are spelled with the recoginze prefix; a call must match the
     * SDK's name exactly, while the wrapper names can change freely.
     */
    @JvmStatic fun recognizeTripTicket(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recoginzeTripTicket(params(filePath), reply(callback))
    @JvmStatic fun recognizeCarSellTicket(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recoginzeVihickleSellInvoice(params(filePath), reply(callback))
    @JvmStatic fun recognizeVehicleCertificate(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recoginzeVihickleCertificate(params(filePath), reply(callback))
    /**
     * recognizeWord sends the picture to the SDK's example-document call.
     */
    @JvmStatic fun recognizeWord(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recoginzeExampleDoc(params(filePath), reply(callback))
    @JvmStatic fun recognizeWrittenText(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recoginzeWrittenText(params(filePath), reply(callback))
    /**
     * Reads a household register page through recoginzeHuKouPage.
     */
    @JvmStatic fun recognizeHukou(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recoginzeHuKouPage(params(filePath), reply(callback))
    @JvmStatic fun recognizeCommonMachineInvoice(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recoginzeNormalMachineInvoice(params(filePath), reply(callback))
    @JvmStatic fun recognizeWeightNote(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recoginzeweightnote(params(filePath), reply(callback))
    @JvmStatic fun recognizeMedicalDetail(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recoginzemedicaldetail(params(filePath), reply(callback))
    @JvmStatic fun recognizeOnlineTaxiItinerary(context: Context, filePath: String, callback: RecognizeCallback) = ocr(context).recoginzeonlinetaxiitinerary(params(filePath), reply(callback))
}
