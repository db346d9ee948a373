/*
 * Reads locale, OS version, model and brand straight from Locale and Build, with no caching or
 * shared state. canGoToAppStoreUpdate is the only method that compares the brand with the brand
 * constants.
 */
package com.lanmelia.autozhtoword.util

import android.os.Build
import android.text.TextUtils
import java.util.Locale

/**
 * 系统相关工具
 */
object SystemUtil {

    const val PHONE_HONOR = "honor"
    const val PHONE_VIVO = "vivo"
    const val PHONE_HUAWEI = "huawei"
    const val PHONE_OPPO = "oppo"
    const val PHONE_XIAOMI = "xiaomi"
    const val PHONE_OnePlus = "oneplus"
    const val PHONE_NOVA = "nova"

    /**
     * 获取系统当前语言
     */
    fun getSystemLanguage(): String {
        // Returns only the language code of the default locale, without the region, so zh_CN gives
        // "zh".
        return Locale.getDefault().language
    }
    /**
     * 获取系统当前语言 List
     */
    fun getSystemLanguageList(): Array<Locale> {
        return Locale.getAvailableLocales()
    }

    /**
     * 获取手机系统版本号
     */
    fun getSystemVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * 获取手机型号
     */
    fun getSystemModel(): String {
        return Build.MODEL
    }

    /**
     * 获取手机厂商
     */
    private fun getDeviceBrand(): String? {
        return Build.BRAND
    }

    /**
     * 判断用户是否可跳转至应用商店
     */
    fun canGoToAppStoreUpdate(): Boolean {
        var isCanGo = false
        try {
            // Lowercasing with Locale.ROOT keeps the match independent of the device language, so
            // "HUAWEI" becomes "huawei" and matches PHONE_HUAWEI. A null brand stays null, matches
            // nothing and gives false.
            val brand = getDeviceBrand()?.lowercase(Locale.ROOT)
            // Only exact matches count, so a brand such as "redmi" is not equal to "xiaomi" and
            // returns false.
            isCanGo = (TextUtils.equals(brand, PHONE_HUAWEI)
                    || TextUtils.equals(brand, PHONE_HONOR)
                    || TextUtils.equals(brand, PHONE_NOVA)
                    || TextUtils.equals(brand, PHONE_XIAOMI)
                    || TextUtils.equals(brand, PHONE_VIVO)
                    || TextUtils.equals(brand, PHONE_OPPO)
                    || TextUtils.equals(brand, PHONE_OnePlus))
        } catch (e: Exception) {
        }
        return isCanGo
    }
}
