/*
 * Room row for the login table, holding a user id, an access key and an avatar bitmap, with a
 * generated key.
 */
package com.norvaria.driver.db

import android.graphics.Bitmap
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "login")
class Login (
    @PrimaryKey(autoGenerate = true)
    var id: Long?=null,
    var userId: String? = null,
    var accessKey: String? = null,
    var avatar: Bitmap? = null
)
