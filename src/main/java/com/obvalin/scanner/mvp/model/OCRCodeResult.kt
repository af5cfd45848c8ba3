/*
 * Holds a code-recognition response: log id, result count and typed text results.
 */
package com.obvalin.scanner.mvp.model

data class OCRCodeResult(
	var log_id: Long,
	var codes_result_num: Int,
	var codes_result: List<CodeResult>
) {
	data class CodeResult(var type: String, var text: List<String>)
}
