/*
 * Supplies four Room-backed repositories, each built with the Application given to the
 * constructor. Every method makes a new object on each call. Only the @Singleton scope, applied
 * through the component's DoubleCheck providers, turns each one into a single shared instance.
 */
package com.beldatro.dagger;

import android.app.Application;

import com.beldatro.room.repository.BrandRepository;
import com.beldatro.room.repository.CityRepository;
import com.beldatro.room.repository.ModelRepository;
import com.beldatro.room.repository.TypeRepository;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class RoomModule {
    private Application mApplication;
    public RoomModule(Application mApplication) {
        this.mApplication = mApplication;
    }

    @Provides
    @Singleton
    BrandRepository providesBrandRepository() {return new BrandRepository(mApplication);}

    @Provides
    @Singleton
    ModelRepository providesModelRepository() {return new ModelRepository(mApplication);}

    @Provides
    @Singleton
    TypeRepository providesTypeRepository() {return new TypeRepository(mApplication);}

    @Provides
    @Singleton
    CityRepository providesCityRepository() {return new CityRepository(mApplication);}
}
