/*
 * Room access to the cached brand table: bulk and single inserts that overwrite on key clash,
 * update and two kinds of delete, a lookup by id, and three observable lists filtered by kind.
 */
package com.beldatro.room.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.beldatro.model.Brand;

import java.util.List;

/**
 * Brands of one kind (BrandParent's manufacturerType) come in the order the server gives:
 * tractor brands by possition, implement brands by implement_possition.
 */
@Dao
public interface DaoBrand {

    /**
     * REPLACE means a brand whose id is already stored overwrites that row instead of failing the
     * insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Brand> brands);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBrand(Brand brand);

    @Update
    void updateBrand(Brand brand);

    @Delete
    void deleteBrand(Brand brand);

    /**
     * Deletes by primary key alone; an id with no row is not an error.
     */
    @Query("DELETE FROM brand WHERE id = :id")
    void deleteBrand(int id);

    @Query("SELECT * FROM brand WHERE id = :id")
    LiveData<Brand> getBrand(int id);

    /**
     * Brands with the same position fall back to alphabetical name order.
     */
    @Query("SELECT * FROM brand WHERE manufacturerType = 'new_tractor' ORDER BY possition, name")
    LiveData<List<Brand>> fetchAllNewTractorBrand();

    @Query("SELECT * FROM brand WHERE manufacturerType = 'old_tractor' ORDER BY possition, name")
    LiveData<List<Brand>> fetchAllOldTractorBrand();

    @Query("SELECT * FROM brand WHERE manufacturerType = 'implement' ORDER BY implement_possition, name")
    LiveData<List<Brand>> fetchAllImplementBrand();
}
