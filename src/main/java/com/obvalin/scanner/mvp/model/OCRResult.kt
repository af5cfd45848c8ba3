/*
 * Holds a parsed OCR response (direction, word count and recognized words, each with a bounding
 * box, per-character boxes and corner points) and converts it into a GeneralResult.
 * getGeneralResult copies direction and the word count unchanged, then walks the words, copying
 * text, box and corner points. When a word has no corner points, four are built from its box, and
 * a word with neither is dropped. log_id and the per-character data are not carried over.
 */
package com.obvalin.scanner.mvp.model

/**
 * 接收OCR解析数据
 */
data class OCRResult(

    var log_id: Long,
    var direction: Int,
    var words_result_num: Int,
    var words_result: List<WordsResult>
) {

    /**
     * One recognized word: its text plus its position given both as a box and as a list of corner
     * points.
     */
    data class WordsResult(
        var location: Location,
        var words: String,
        var chars: List<Chars>,
        var vertexes_location: List<VertexesLocation>
    ) {
        /**
         * Box given by left/top origin plus width and height; right and bottom edges are derived
         * as left+width and top+height.
         */
        data class Location(
            var width: Int,
            var top: Int,
            var height: Int,
            var left: Int
        )

        /**
         * Per-character text and box; getGeneralResult never reads this list.
         */
        data class Chars(var char: String, var location: Location) {
            data class Location(
                var width: Int,
                var top: Int,
                var height: Int,
                var left: Int
            )
        }

        /**
         * Declared y-first, but getGeneralResult passes x then y when building output points.
         */
        data class VertexesLocation(

            var y: Int,
            var x: Int
        )
    }


    /**
     * 通用的解析结果
     */
    fun getGeneralResult(): GeneralResult {
        val result = GeneralResult()
        result.direction = direction
        result.words_result_num = words_result_num
        // A fresh list means the result holds an empty list, not null, when there are no words.
        result.words_result = ArrayList()

        //如果wordsList为null直接返回空数据
        words_result?.let {

            for (item in it) {
                val generalItem = result.WordsResult()

                //单词内容赋值
                generalItem.words = item.words

                //单词位置参数赋值
                if (item.location != null) {
                    val location = result.Location()
                    location.top = item.location.top
                    generalItem.location = location
                    generalItem.location?.left = item.location.left
                    generalItem.location?.width = item.location.width
                    generalItem.location?.height = item.location.height
                }

                //单词坐标点赋值
                generalItem.vertexes_location = ArrayList()
                if (item.vertexes_location != null) {
                    //如果有坐标点，则直接赋值，没有则跳过
                    for (vertexItem in item.vertexes_location) {
                        generalItem.vertexes_location?.add(
                            result.VertexesLocation(
                                vertexItem.x,
                                vertexItem.y
                            )
                        )
                    }
                } else {
                    //既没有坐标点也没有位置参数的单词不加入结果
                    if (item.location == null) continue
                    //如果没有坐标点数据，则根据Location参数构造坐标点
                    generalItem.vertexes_location = ArrayList()
                    // Example: left=10, top=20, width=30, height=40 gives corners (10,20),
                    // (40,20), (40,60), (10,60) in clockwise order from top-left.
                    val left = item.location.left
                    val top = item.location.top
                    val right = item.location.left + item.location.width
                    val rightBottom = item.location.left + item.location.width
                    val bottom = item.location.top + item.location.height
                    val bottomLeft = item.location.top + item.location.height

                    //左上角顺时针添加坐标数据
                    generalItem.vertexes_location?.add(result.VertexesLocation(left, top))
                    generalItem.vertexes_location?.add(result.VertexesLocation(right, top))
                    generalItem.vertexes_location?.add(
                        result.VertexesLocation(
                            rightBottom,
                            bottom
                        )
                    )
                    generalItem.vertexes_location?.add(
                        result.VertexesLocation(
                            left,
                            bottomLeft
                        )
                    )
                }
                // Only words that reach here are kept, so the list can be shorter than the copied
                // words_result_num.
                result.words_result?.add(generalItem)
            }
        }
        return result
    }
}
