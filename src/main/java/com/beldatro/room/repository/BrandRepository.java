/*
 * Wraps the brand DAO from MyDatabase for the UI. Each write is pushed onto a new AsyncTask so it
 * runs off the calling thread, while reads return the DAO's LiveData unchanged for callers to
 * observe. Write methods return at once and report neither completion nor failure, so callers that
 * need fresh data should observe a LiveData from one of the getters.
 */
package com.beldatro.room.repository;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.beldatro.model.Brand;
import com.beldatro.room.db.MyDatabase;

import java.util.List;

public class BrandRepository {
    /**
     * Set once in the constructor and shared by every method; all DAO access goes through
     * daoBrand() on it.
     */
    private MyDatabase myDatabase;

    public BrandRepository(Context context) {
        myDatabase = MyDatabase.getDatabase(context);
    }

    public void insertAll(List<Brand> brands) {
        // execute() must be called on the main thread; the insert itself runs in doInBackground.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoBrand().insertAll(brands);
                return null;
            }
        }.execute();
    }

    public void insertBrand(Brand brand) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoBrand().insertBrand(brand);
                return null;
            }
        }.execute();
    }

    public void updateBrand(Brand brand) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoBrand().updateBrand(brand);
                return null;
            }
        }.execute();
    }

    /**
     * The row is deleted by its id, since the LiveData from getBrand has no value until something
     * observes it.
     */
    public void deleteBrand(int id) {
        final LiveData<Brand> brand = getBrand(id);
        if (brand != null)
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    myDatabase.daoBrand().deleteBrand(id);
                    return null;
                }
            }.execute();
    }

    public void deleteBrand(Brand brand) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoBrand().deleteBrand(brand);
                return null;
            }
        }.execute();
    }

    public LiveData<Brand> getBrand(int id) {
        return myDatabase.daoBrand().getBrand(id);
    }

    /**
     * The three list getters differ only in which DAO query they forward to; none of them filters
     * or sorts here.
     */
    public LiveData<List<Brand>> getNewTractorBrands() {
        return myDatabase.daoBrand().fetchAllNewTractorBrand();
    }

    public LiveData<List<Brand>> getOldTractorBrands() {
        return myDatabase.daoBrand().fetchAllOldTractorBrand();
    }

    public LiveData<List<Brand>> getImplementBrands() {
        return myDatabase.daoBrand().fetchAllImplementBrand();
    }
}
