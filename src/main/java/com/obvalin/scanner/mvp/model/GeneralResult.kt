/*
 * Holds a recognition reply: words, each with a bounding box and corner points, plus count,
 * direction, error code and log id. Fields start at zero or empty. The nested types are inner, so
 * each instance needs an enclosing GeneralResult.
 */
package com.obvalin.scanner.mvp.model

/**
 * Recognized words with their boxes, the common shape FreehandView draws and selects.
 */
class GeneralResult {
    var direction: Int = 0
    var words_result_num: Int = 0
    var words_result: ArrayList<WordsResult> = ArrayList()
    var error_code: Int = 0
    var log_id: Long = 0

    inner class WordsResult {
        var words: String = ""
        var location: Location = Location()
        var vertexes_location: ArrayList<VertexesLocation> = ArrayList()
    }

    inner class Location {
        var top: Int = 0
        var left: Int = 0
        var width: Int = 0
        var height: Int = 0
    }

    inner class VertexesLocation(var x: Int, var y: Int)
}
