/*
 * Login table access: inserts one row, or returns every row as a raw Cursor that the caller reads
 * and closes.
 */
package com.norvaria.driver.db

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LoginDao {
    @Insert
    fun insertLogin(login: Login)

    @Query("SELECT * FROM LOGIN")
    fun findAllLogin(): Cursor
}
