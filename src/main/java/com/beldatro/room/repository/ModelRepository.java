/*
 * Gives screens access to Model rows. Writes go to the model DAO inside one-off AsyncTasks, and
 * reads return LiveData straight from the DAO: all models, one brand's models, or the models of
 * several brands. Callers get no signal when a write ends, so changes show up only through the
 * observed LiveData.
 */
package com.beldatro.room.repository;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.beldatro.model.Model;
import com.beldatro.room.db.MyDatabase;

import java.util.ArrayList;
import java.util.List;

public class ModelRepository {

    private MyDatabase myDatabase;

    public ModelRepository(Context context) {
        myDatabase = MyDatabase.getDatabase(context);
    }

    /**
     * The list goes to the DAO in one call inside a single background task.
     */
    public void insertAll(List<Model> models){
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoModel().insertAll(models);
                return null;
            }
        }.execute();
    }

    public void insertModel(Model model){
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoModel().insertModel(model);
                return null;
            }
        }.execute();
    }

    public void updateModel(Model model){
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoModel().updateModel(model);
                return null;
            }
        }.execute();
    }

    public void deleteModel(int id){
        final LiveData<Model> model = getModel(id);
        if (model != null)
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    // The delete runs by id, so it does not wait for the LiveData from getModel to
                    // hold a value.
                    myDatabase.daoModel().deleteModel(id);
                    return null;
                }
            }.execute();
    }

    public void deleteModel(Model model){
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoModel().deleteModel(model);
                return null;
            }
        }.execute();
    }

    /**
     * Private, so the only caller is deleteModel(int).
     */
    private LiveData<Model> getModel(int id) {
        return myDatabase.daoModel().getModel(id);
    }

    /**
     * Single-brand filter; getModels(ArrayList) covers several brands at once.
     */
    public LiveData<List<Model>> getModels(int brandId) {
        return myDatabase.daoModel().getModels(brandId);
    }

    public LiveData<List<Model>> getModels() {
        return myDatabase.daoModel().fetchAllModel();
    }

    /**
     * Models of the brands whose ids are given; all models when none is given.
     */
    public LiveData<List<Model>> getModels(ArrayList<Integer> brandIds){
        // For example, an empty list gives fetchAllModel, while [3, 7] goes to getModelsOfBrands;
        // a null list throws NullPointerException at isEmpty().
        return brandIds.isEmpty() ? myDatabase.daoModel().fetchAllModel() : myDatabase.daoModel().getModelsOfBrands(brandIds);
    }
}
