/*
 * Room access to the cached model table, with lookups by id, by one brand, by a set of brands and
 * over all models, each list ordered by name.
 */
package com.beldatro.room.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.beldatro.model.Model;

import java.util.List;

@Dao
public interface DaoModel {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Model> models);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertModel(Model model);

    @Update
    void updateModel(Model model);

    @Delete
    void deleteModel(Model model);

    @Query("DELETE FROM model WHERE id = :id")
    void deleteModel(int id);

    @Query("SELECT * FROM model WHERE id = :id")
    LiveData<Model> getModel(int id);

    @Query("SELECT * FROM model WHERE brandId = :brandId ORDER BY name")
    LiveData<List<Model>> getModels(int brandId);

    @Query("SELECT * FROM model ORDER BY name")
    LiveData<List<Model>> fetchAllModel();

    /**
     * Room expands the list into one bound parameter per id, so [3, 7] becomes brandId IN (3, 7);
     * an empty list matches no rows.
     */
    @Query("SELECT * FROM model WHERE brandId IN (:brandIds) ORDER BY name")
    LiveData<List<Model>> getModelsOfBrands(List<Integer> brandIds);
}
