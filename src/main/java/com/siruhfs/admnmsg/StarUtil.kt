/*
 * Supplies the twelve constellations in order, starting from 白羊座, each with its month.day range as
 * text.
 */
package com.siruhfs.admnmsg

/** The twelve constellations. */
object StarUtil {
    /**
     * Each call builds a new mutable list, so callers may change it freely.
     */
    fun getList(): MutableList<StarBean> = mutableListOf(
        StarBean("白羊座", "3.21-4.19"),
        StarBean("金牛座", "4.20-5.20"),
        StarBean("双子座", "5.21-6.21"),
        StarBean("巨蟹座", "6.22-7.22"),
        StarBean("狮子座", "7.23-8.22"),
        StarBean("处女座", "8.23-9.22"),
        StarBean("天秤座", "9.23-10.23"),
        StarBean("天蝎座", "10.24-11.22"),
        StarBean("射手座", "11.23-12.21"),
        StarBean("摩羯座", "12.22-1.19"),
        StarBean("水瓶座", "1.20-2.18"),
        StarBean("双鱼座", "2.19-3.20")
    )
}
