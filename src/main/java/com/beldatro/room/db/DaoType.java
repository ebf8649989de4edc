/*
 * Room access to cached implement types and to the brand_type_master rows that link types to
 * brands, which together drive the per-brand type list.
 */
package com.beldatro.room.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.beldatro.model.BrandTypeMaster;
import com.beldatro.model.Type;

import java.util.List;

@Dao
public interface DaoType {

    /**
     * Links stored here are what getTypeByBrandId joins on; a type with no link row never shows up
     * for any brand.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllBrandTypeMaster(List<BrandTypeMaster> brandTypeMasters);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllType(List<Type> types);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertType(Type type);

    @Update
    void updateType(Type type);

    @Delete
    void deleteType(Type type);

    @Query("DELETE FROM type WHERE id = :id")
    void deleteType(int id);

    /**
     * Emits null while no type has that id.
     */
    @Query("SELECT * FROM type WHERE id = :id")
    LiveData<Type> getType(int id);

    /**
     * Types linked to the brand through brand_type_master.
     */
    @Query("SELECT type.* FROM type INNER JOIN brand_type_master ON brand_type_master.typeId = type.id"
            + " WHERE brand_type_master.brandId = :brandId ORDER BY type.name")
    LiveData<List<Type>> getTypeByBrandId(int brandId);

    /**
     * Unlike getTypeByBrandId, lists every cached type, linked to a brand or not.
     */
    @Query("SELECT * FROM type ORDER BY name")
    LiveData<List<Type>> getTypes();
}
