/*
 * Fills the application and user fields of a Feedback fragment from two providers. On every call
 * injectMembers asks each provider for a value, application first and then user, and hands them to
 * the static inject methods. Those methods can also be called on their own to assign values
 * directly.
 */
package com.beldatro.user;

import android.app.Application;

import com.beldatro.model.User;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Feedback_MembersInjector implements MembersInjector<Feedback> {
  private final Provider<Application> applicationProvider;

  private final Provider<User> userProvider;

  public Feedback_MembersInjector(
      Provider<Application> applicationProvider, Provider<User> userProvider) {
    this.applicationProvider = applicationProvider;
    this.userProvider = userProvider;
  }

  public static MembersInjector<Feedback> create(
      Provider<Application> applicationProvider, Provider<User> userProvider) {
    return new Feedback_MembersInjector(applicationProvider, userProvider);
  }

  @Override
  public void injectMembers(Feedback instance) {
    injectApplication(instance, applicationProvider.get());
    injectUser(instance, userProvider.get());
  }

  public static void injectApplication(Feedback instance, Application application) {
    instance.application = application;
  }

  public static void injectUser(Feedback instance, User user) {
    instance.user = user;
  }
}
