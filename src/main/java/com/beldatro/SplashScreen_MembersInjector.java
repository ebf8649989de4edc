/*
 * Sets SplashScreen's sessionManager field from a provider. injectMembers gets a
 * UserSessionManager from the provider on each call and writes it into the package-private field,
 * which onCreate needs before it reaches the login check; create and injectSessionManager build
 * the injector or set the field directly.
 */
package com.beldatro;

import com.beldatro.user.UserSessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashScreen_MembersInjector implements MembersInjector<SplashScreen> {
  private final Provider<UserSessionManager> sessionManagerProvider;

  public SplashScreen_MembersInjector(Provider<UserSessionManager> sessionManagerProvider) {
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<SplashScreen> create(
      Provider<UserSessionManager> sessionManagerProvider) {
    return new SplashScreen_MembersInjector(sessionManagerProvider);
  }

  @Override
  public void injectMembers(SplashScreen instance) {
    injectSessionManager(instance, sessionManagerProvider.get());
  }

  public static void injectSessionManager(SplashScreen instance, UserSessionManager sessionManager) {
    instance.sessionManager = sessionManager;
  }
}
