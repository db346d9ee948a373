/*
 * Holds one process-wide category list that any code can read or replace.
 */
package com.lanmelia.autozhtoword.util

import com.lanmelia.autozhtoword.model.CategoryModel

object SearchData {

    var categoryModels: List<CategoryModel> = ArrayList()
}
