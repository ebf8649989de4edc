/*
 * Room database over the five cached entity tables, handing out four DAOs, with the type DAO also
 * covering brand-type links.
 */
package com.beldatro.room.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.beldatro.model.Brand;
import com.beldatro.model.BrandTypeMaster;
import com.beldatro.model.City;
import com.beldatro.model.Model;
import com.beldatro.model.Type;

/**
 * Local cache of the master data (brands, models, cities, implement types and their links to
 * brands), one instance per process.
 */
@Database(entities = {Brand.class, Model.class, City.class, Type.class, BrandTypeMaster.class}, version = 1, exportSchema = false)
public abstract class MyDatabase extends RoomDatabase {

    // volatile lets a thread that skips the lock still see the fully built instance.
    private static volatile MyDatabase INSTANCE;

    public abstract DaoBrand daoBrand();

    public abstract DaoModel daoModel();

    public abstract DaoCity daoCity();

    public abstract DaoType daoType();

    public static MyDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (MyDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding an Activity;
                    // changing any entity needs a raised version, or Room refuses to open the
                    // file.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), MyDatabase.class, "beldatro_db").build();
                }
            }
        }
        return INSTANCE;
    }
}
