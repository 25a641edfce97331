/*
 * Reads, writes and deletes track rows; lookups match either an order id or an exact latitude and
 * longitude pair.
 */
package com.norvaria.driver.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TrackDao {
    /**
     * A row whose key clashes with an existing one replaces that row rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTracks(vararg track: Track)

    @Query("SELECT * FROM track WHERE orderId = :orderId")
    fun findTracksByOrder(orderId: String): List<Track>

    @Query("SELECT * FROM track WHERE latitude =:latitude AND longitude =:longitude")
    fun findByCoordinate(latitude: Double, longitude: Double): Track

    @Delete
    fun delete(track: Track)
}
