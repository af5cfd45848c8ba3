/*
 * Holds a parsed text-recognition result (image direction, result count and, per word, its text,
 * box and per-character boxes) and turns it into a GeneralResult. getGeneralResult copies the
 * direction and count, then, for each word, copies the text and box and derives the box's four
 * corner points.
 */
package com.obvalin.scanner.mvp.model

data class OCRResultA(
        var log_id: Long,
        var img_direction: Int,
        var results_num: Int,
        var results: List<WordsResult>) {
    data class WordsResult(var words_type: String,
                           var words: Word,
                           var chars: List<Chars>) {

        data class Word(
                var word: String,
                var words_location: Location)

        data class Location(
                var width: Int,
                var top: Int,
                var height: Int,
                var left: Int)

        data class Chars(
                var char: String,
                var location: Location) {
            /**
             * Separate from the outer Location, so a character's box is a different type from a
             * word's box even though the fields match.
             */
            data class Location(
                    var width: Int,
                    var top: Int,
                    var height: Int,
                    var left: Int)
        }

        data class VertexesLocation(var y: Int, var x: Int)
    }


    /**
     * Builds a new GeneralResult on each call; results_num is copied as given, not counted from
     * results.
     */
    fun getGeneralResult(): GeneralResult{
        val gr = GeneralResult()
        gr.direction = img_direction
        gr.words_result_num = results_num
        gr.words_result = ArrayList()

        for (wr in results) {
            val wr_ = gr.WordsResult()
            wr_.words = wr.words.word
            wr_.location = gr.Location()
            wr_.location.top = wr.words.words_location.top
            wr_.location.left = wr.words.words_location.left
            wr_.location.width = wr.words.words_location.width
            wr_.location.height = wr.words.words_location.height
            //添加vetxes
            if(wr.words!=null && wr.words.words_location!=null){
                // Corners come from left/top plus width/height; for left 10, top 20, width 30,
                // height 5 they are (10,20), (40,20), (40,25) and (10,25).
                wr_.vertexes_location=ArrayList()
                val tlx = wr.words.words_location.left
                val tly = wr.words.words_location.top
                val trx = wr.words.words_location.left + wr.words.words_location.width
                val twy = wr.words.words_location.top
                val blx = wr.words.words_location.left
                val bly = wr.words.words_location.top + wr.words.words_location.height
                val brx = wr.words.words_location.left + wr.words.words_location.width
                val bry = wr.words.words_location.top + wr.words.words_location.height

                // Corners are added clockwise: top-left, top-right, bottom-right, bottom-left.
                wr_.vertexes_location.add(gr.VertexesLocation(tlx,tly))
                wr_.vertexes_location.add(gr.VertexesLocation(trx,twy))
                wr_.vertexes_location.add(gr.VertexesLocation(brx,bry))
                wr_.vertexes_location.add(gr.VertexesLocation(blx,bly))
                // A word reaches words_result only when this check passes.
                gr.words_result.add(wr_)
            }


        }
        return gr
    }
}
