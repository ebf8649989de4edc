/*
 * Fills ConfirmRegistration's session field from a Provider of UserSessionManager. create wraps
 * the provider, and injectMembers takes one instance from it on each call and passes it to the
 * static injectSession, which writes the package-visible field directly.
 */
package com.beldatro.user.registration;

import com.beldatro.user.UserSessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConfirmRegistration_MembersInjector implements MembersInjector<ConfirmRegistration> {
  private final Provider<UserSessionManager> sessionProvider;

  public ConfirmRegistration_MembersInjector(Provider<UserSessionManager> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<ConfirmRegistration> create(
      Provider<UserSessionManager> sessionProvider) {
    return new ConfirmRegistration_MembersInjector(sessionProvider);
  }

  @Override
  public void injectMembers(ConfirmRegistration instance) {
    injectSession(instance, sessionProvider.get());
  }

  public static void injectSession(ConfirmRegistration instance, UserSessionManager session) {
    instance.session = session;
  }
}
