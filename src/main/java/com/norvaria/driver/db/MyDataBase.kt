/*
 * Room database for the login and track tables at schema version 4, with the registered
 * BitmapConverter handling Bitmap columns. getInstance builds one shared instance from the
 * application context on its first call and returns that same instance afterwards. Because
 * main-thread queries are allowed, the DAOs can be called from the UI thread.
 */
package com.norvaria.driver.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import java.lang.ref.WeakReference

@Database(entities = [Login::class, Track::class], version = 4, exportSchema = false)
@TypeConverters(BitmapConverter::class)
abstract class MyDataBase : RoomDatabase() {
    abstract fun loginDao(): LoginDao
    abstract fun trackDao(): TrackDao

    companion object {
        private lateinit var contextRef: WeakReference<Context>
        private var instance: MyDataBase? = null
        fun getInstance(context: Context): MyDataBase {
            // Each call replaces the stored context, but only the first call's context is used to
            // build the database.
            contextRef = WeakReference(context)
            if (instance == null) {
                instance = Room.databaseBuilder(contextRef.get()!!.applicationContext, MyDataBase::class.java, "norvaria.db")
                    .allowMainThreadQueries()
                    .build()
            }
            return instance!!
        }
    }
}
