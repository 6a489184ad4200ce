// Stand-in for TinyPinyin (not served): hands on to pinyin4j.
package com.github.promeg.pinyinhelper

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

object Pinyin {
    private val format = HanyuPinyinOutputFormat().apply {
        setCaseType(HanyuPinyinCaseType.UPPERCASE)
        setToneType(HanyuPinyinToneType.WITHOUT_TONE)
        setVCharType(HanyuPinyinVCharType.WITH_V)
    }

    /** Uppercase pinyin without tone for a Chinese character, the character itself otherwise. */
    @JvmStatic
    fun toPinyin(c: Char): String =
        PinyinHelper.toHanyuPinyinStringArray(c, format)?.firstOrNull() ?: c.toString()
}
