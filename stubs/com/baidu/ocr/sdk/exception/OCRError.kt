// Stand-in for the Baidu OCR SDK's error type.
package com.baidu.ocr.sdk.exception

class OCRError @JvmOverloads constructor(message: String?, cause: Throwable? = null) : Exception(message, cause)
