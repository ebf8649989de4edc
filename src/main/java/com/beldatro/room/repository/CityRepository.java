/*
 * Gives the app access to City rows. Each insert, update or delete runs in its own AsyncTask
 * background call on the city DAO, and lookups hand back LiveData from the DAO for observers.
 */
package com.beldatro.room.repository;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.beldatro.model.City;
import com.beldatro.room.db.MyDatabase;

import java.util.List;

public class CityRepository {
    /**
     * Obtained in the constructor from MyDatabase.getDatabase(context) and used by every method.
     */
    private MyDatabase myDatabase;

    public CityRepository(Context context) {
        myDatabase = MyDatabase.getDatabase(context);
    }

    /**
     * The whole list goes to one DAO call, so how duplicates or conflicts are handled depends on
     * that DAO method.
     */
    public void insertAll(List<City> cities) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoCity().insertAll(cities);
                return null;
            }
        }.execute();
    }

    public void insertCity(City city) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoCity().insertCity(city);
                return null;
            }
        }.execute();
    }

    public void updateCity(City city) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoCity().updateCity(city);
                return null;
            }
        }.execute();
    }

    /**
     * Deletes the row by its id; the LiveData lookup holds no value without an observer.
     */
    public void deleteCity(int id) {
        final LiveData<City> city = getCity(id);
        if (city != null)
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    myDatabase.daoCity().deleteCity(id);
                    return null;
                }
            }.execute();
    }

    /**
     * Deletes by the given City object, so it must carry the key of an existing row; nothing
     * checks this beforehand.
     */
    public void deleteCity(City city) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                myDatabase.daoCity().deleteCity(city);
                return null;
            }
        }.execute();
    }

    public LiveData<City> getCity(int id) {
        return myDatabase.daoCity().getCity(id);
    }

    public LiveData<List<City>> getCities() {
        return myDatabase.daoCity().getCities();
    }

    /**
     * Overload of getCities that passes name to the DAO query; the matching rules are defined by
     * that query.
     */
    public LiveData<List<City>> getCities(String name) {
        return myDatabase.daoCity().getCities(name);
    }
}
