/*
 * A Room row in table track holding one latitude and longitude point for an order; Room generates
 * id while it is null.
 */
package com.norvaria.driver.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "track")
class Track (
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null,
    var orderId: String? = null,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
)
