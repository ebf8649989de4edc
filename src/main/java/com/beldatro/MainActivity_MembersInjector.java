/*
 * Sets MainActivity's session field from a provider. injectMembers asks the provider for a
 * UserSessionManager on each call and writes it straight into the package-private field; create
 * and injectSession let callers build the injector or set the field without one.
 */
package com.beldatro;

import com.beldatro.user.UserSessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<UserSessionManager> sessionProvider;

  public MainActivity_MembersInjector(Provider<UserSessionManager> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<UserSessionManager> sessionProvider) {
    return new MainActivity_MembersInjector(sessionProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectSession(instance, sessionProvider.get());
  }

  public static void injectSession(MainActivity instance, UserSessionManager session) {
    instance.session = session;
  }
}
