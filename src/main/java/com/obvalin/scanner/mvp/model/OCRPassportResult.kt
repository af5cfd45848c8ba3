/*
 * Holds a passport recognition response whose word results are keyed by string, each with an
 * OCRResultA location.
 */
package com.obvalin.scanner.mvp.model

data class OCRPassportResult(
		var log_id: Long,
		var words_result_num: Int,
		var words_result: Map<String, Word>
) {
	data class Word(
		var words: String,
		var words_location: OCRResultA.WordsResult.Location
	)
}
