package com.norvaria.driver.model

data class MyRouteModel(
    val id: String?,
    val startName: String?,
    val endName: String?
) {
    // 是否反向(返程)，由司机在列表中切换
    var isReturn: Boolean = false
}
