/*
 * Keeps type data in the local database. It handles Type rows and also bulk-inserts
 * BrandTypeMaster rows through the same type DAO. Every write runs in a fresh AsyncTask and
 * returns before it finishes. Reads return the DAO's LiveData, including one list filtered by
 * brand id.
 */
package com.beldatro.room.repository;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.beldatro.model.BrandTypeMaster;
import com.beldatro.model.Type;
import com.beldatro.room.db.MyDatabase;

import java.util.List;

public class TypeRepository {

    /**
     * Assigned in the constructor; it is the only state and is shared by all methods.
     */
    private MyDatabase myDatabase;

    public TypeRepository(Context context) {
        myDatabase = MyDatabase.getDatabase(context);
    }

    /**
     * BrandTypeMaster rows have only this bulk insert here; no update, delete or read for them
     * goes through this class.
     */
    public void insertAllBrandTypeMaster(List<BrandTypeMaster> brandTypeMasters){
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoType().insertAllBrandTypeMaster(brandTypeMasters);
                return null;
            }
        }.execute();
    }

    /**
     * A separate task from insertAllBrandTypeMaster; nothing here waits for one to finish before
     * the other is submitted.
     */
    public void insertAllType(List<Type> types){
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoType().insertAllType(types);
                return null;
            }
        }.execute();
    }

    public void insertType(Type type){
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoType().insertType(type);
                return null;
            }
        }.execute();
    }

    public void updateType(Type type){
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoType().updateType(type);
                return null;
            }
        }.execute();
    }

    /**
     * The row is deleted by its id; the LiveData lookup holds no value without an observer.
     */
    public void deleteType(int id){
        final LiveData<Type> type = getType(id);
        if (type != null)
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    myDatabase.daoType().deleteType(id);
                    return null;
                }
            }.execute();
    }

    /**
     * Deletes by entity rather than by id; deleteType(int) is the id form.
     */
    public void deleteType(Type type){
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoType().deleteType(type);
                return null;
            }
        }.execute();
    }

    public LiveData<Type> getType(int id) {
        return myDatabase.daoType().getType(id);
    }

    /**
     * Filtering by brand happens in the DAO query; this method only forwards brandId.
     */
    public LiveData<List<Type>> getTypeByBrandId(int brandId) {
        return myDatabase.daoType().getTypeByBrandId(brandId);
    }

    public LiveData<List<Type>> getTypes() {
        return myDatabase.daoType().getTypes();
    }
}
