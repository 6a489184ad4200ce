package com.zs.tool.stytem.dao

/**
 * One stored record. images is a JSON array of paths; fileDaoBeans a JSON array of child records.
 */
class FileDaoBean {
    var id: Int = 0
    var isFolder: Boolean = false
    var title: String? = null
    var creatTime: Long? = null
    var level: Int = 0
    var type: Int = 0
    var cardType: String? = null
    var images: String? = null
    var fileDaoBeans: String? = null
}
