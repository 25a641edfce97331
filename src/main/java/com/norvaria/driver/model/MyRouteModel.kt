package com.norvaria.driver.model

data class MyRouteModel(
    val id: String?,
    val startName: String?,
    val endName: String?
) {
    // Whether the route runs in reverse (the return trip); the driver toggles it in the list
    var isReturn: Boolean = false
}
