/*
 * Lists one translation entry plus ten languages, each carrying a Chinese label.
 */
package com.obvalin.scanner.common

enum class TransConstant(val value: String) {
    translation("translation"),
    zh("中文"),
    en("英文"),
    jp("日语"),
    kor("韩语"),
    pt("葡萄牙语"),
    fra("法语"),
    de("德语"),
    it("意大利语"),
    spa("西班牙语"),
    ru("俄语")
}
