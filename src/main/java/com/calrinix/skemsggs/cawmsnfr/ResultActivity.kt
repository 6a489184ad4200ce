/*
 * Turns one recognition result from the intent into a titled text list, with an optional image.
 * initView chooses the title and image. lines picks the extra by typeResult and flattens it into
 * "label: value" strings. leave sets the result code and finishes, and it serves both buttons and
 * the back key.
 */
package com.calrinix.skemsggs.cawmsnfr

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.calrinix.skemsggs.anbanfse.BaseActivity
import com.siruhfs.admnmsg.ViewUtil
import com.zs.tool.stytem.R
import com.zs.tool.stytem.bean.CarIdentyResponse
import com.zs.tool.stytem.bean.RedWineResult
import com.zs.tool.stytem.bean.SealIdentyResponse
import com.zs.tool.stytem.bean.WordsBean

/**
 * Shows a recognition result ("typeResult" 0 red wine, 1 business licence, 2 car, 3 seal, 4 car
 * certificate). "保存" returns 778 (the caller stores the record); leaving returns 779.
 */
class ResultActivity : BaseActivity() {
    override fun setLayoutId() = R.layout.activity_resultactivity

    override fun initView(savedInstanceState: Bundle?) {
        ViewUtil.setPaddingSmart(this, findViewById<View>(R.id.res_top))
        ViewUtil.darkMode(this)
        val type = intent.getIntExtra("typeResult", 0)
        findViewById<TextView>(R.id.res_title).text =
            listOf("红酒识别", "营业执照识别", "车辆识别", "印章识别", "车辆合格证识别").getOrElse(type) { "识别结果" }
        val image = intent.getStringExtra("image")
        val iv = findViewById<ImageView>(R.id.res_image)
        if (image == null) iv.visibility = View.GONE else Glide.with(this).load(image).into(iv)
        findViewById<TextView>(R.id.res_content).text = lines(type).joinToString("\n")
        findViewById<View>(R.id.res_back).setOnClickListener { leave(779) }
        findViewById<View>(R.id.res_save).setOnClickListener { leave(778) }
    }

    override fun initData() {
    }

    /**
     * A missing or wrongly typed extra makes its branch null, and orEmpty turns that into no lines
     * and an empty content text.
     */
    private fun lines(type: Int): List<String> = when (type) {
        0 -> (intent.getSerializableExtra("redWineResult") as? RedWineResult)?.run {
            fields("中文名" to wineNameCn, "英文名" to wineNameEn, "国家" to countryCn, "产区" to regionCn,
                "酒庄" to wineryCn, "类型" to classifyByColor, "葡萄品种" to grapeCn, "简介" to description)
        }
        // Types 1 and 4 share one path: each map entry becomes "key: words", with an empty value
        // when the entry is not a WordsBean.
        1, 4 -> (intent.getSerializableExtra(if (type == 1) "businessLicenseResult" else "carQualityResult") as? Map<*, *>)
            ?.map { "${it.key}: ${(it.value as? WordsBean)?.words.orEmpty()}" }
        2 -> (intent.getSerializableExtra("carResult") as? CarIdentyResponse)?.result
            ?.flatMap { fields("车型" to it.name, "年份" to it.year, "可信度" to it.score) }
        // Each seal adds its type and main text, then one line per minor text, so two seals give
        // their groups of lines back to back.
        3 -> (intent.getSerializableExtra("sealResult") as? SealIdentyResponse)?.result?.flatMap { seal ->
            fields("类型" to seal.type, "主文字" to seal.major?.words) + seal.minor.orEmpty().map { "副文字: ${it.words.orEmpty()}" }
        }
        else -> null
    }.orEmpty()

    /**
     * Null values are dropped, so ("年份" to null) adds no line; other values print with toString.
     */
    private fun fields(vararg pairs: Pair<String, Any?>) = pairs.filter { it.second != null }.map { "${it.first}: ${it.second}" }

    private fun leave(code: Int) {
        setResult(code)
        finish()
    }

    override fun onBackPressed() {
        leave(779)
    }
}
