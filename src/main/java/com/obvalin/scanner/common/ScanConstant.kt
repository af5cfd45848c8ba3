/*
 * Defines the recognition modes as enum constants, each with a Chinese label in value. The
 * lowercase constant name and the label are separate: name gives the identifier and value gives
 * the display text, so renaming a constant does not change its label.
 */
package com.obvalin.scanner.common

enum class ScanConstant(val value: String) {
    /**
     * 行驶证(背面)识别
     */
    vehicle_license_back("行驶证(背面)"),

    /**
     * 行驶证(字)识别
     */
    vehicle_license_front("行驶证(字)"),

    /**
     * 驾驶证识别
     */
    driving_license("驾驶证"),

    /**
     * 银行卡识别
     */
    bankcard("银行卡"),

    /**
     * 身份证(字)识别
     */
    idcard_front("身份证(字)"),

    /**
     * 身份证(国徽)识别
     */
    idcard_back("身份证(国徽)"),

    /**
     * 通用票据识别
     */
    receipt("通用票据"),

    /**
     * 增值税发票识别
     */
    vat_invoice("增值税发票"),

    /**
     * 通用文字识别（高精度）
     */
    accurate_basic("通用文字识别(高精度)"),

    /**
     * 二维码识别
     */
    qrcode("二维码识别"),

    /**
     * 动物识别
     */
    animal("动物识别"),

    /**
     * 植物识别
     */
    plant("植物识别"),

    /**
     * 车辆识别
     */
    car("车辆识别"),

    /**
     * 红酒识别
     */
    vine("红酒识别"),

    /**
     * 菜品识别
     */
    dish("菜品识别"),

    /**
     * 地标识别
     */
    landmark("地标识别"),

    /**
     * Unlike the entries around them, these four have no doc comment, so their value strings are
     * the only description, such as 计数 for measure_count.
     */
    general_basic("通用文字识别（标准版）"),
    advanced_general("通用物体和场景识别高级版"),
    handwriting("手写字"),
    measure_count("计数"),

    /**
     * 证件照
     */
    id_photo("证件照"),
}
