/*
 * Room access to the cached city table: overwrite-on-clash inserts, update, delete, a lookup by id
 * and two observable lists ordered by name.
 */
package com.beldatro.room.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.beldatro.model.City;

import java.util.List;

@Dao
public interface DaoCity {

    /**
     * A city whose id is already stored overwrites that row rather than being rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<City> cities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCity(City city);

    @Update
    void updateCity(City city);

    @Delete
    void deleteCity(City city);

    @Query("DELETE FROM city WHERE id = :id")
    void deleteCity(int id);

    @Query("SELECT * FROM city WHERE id = :id")
    LiveData<City> getCity(int id);

    /**
     * Both getCities overloads return LiveData, which Room refreshes whenever the city table
     * changes.
     */
    @Query("SELECT * FROM city ORDER BY name")
    LiveData<List<City>> getCities();

    /**
     * Cities whose name contains the given text.
     */
    @Query("SELECT * FROM city WHERE name LIKE '%' || :name || '%' ORDER BY name")
    LiveData<List<City>> getCities(String name);
}
