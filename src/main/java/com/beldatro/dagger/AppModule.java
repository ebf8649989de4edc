/*
 * Supplies app-wide objects: the Application, one UserSessionManager built from it in the
 * constructor, a shared Gson, and the session's current User. The User binding has no scope.
 */
package com.beldatro.dagger;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldatro.model.User;
import com.beldatro.user.UserSessionManager;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class AppModule {
    Application mApplication;
    UserSessionManager session;
    public AppModule(Application mApplication) {this.mApplication = mApplication;
    session = new UserSessionManager(mApplication);}
    @Provides
    @Singleton
    Application providesApplication() {return mApplication;}

    /**
     * A null result from getUser is not injected; the factory rejects it with a
     * NullPointerException.
     */
    @Provides
    User providesUser(){
        return session.getUser();
    }

    @Provides
    @Singleton
    UserSessionManager providesSession(){
        return session;
    }

    @Provides
    @Singleton
    public Gson gson() {
        return new GsonBuilder().create();
    }

}
