package com.beldatro.user;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets LoginActivity.session from the provider; the field is package-private, so this class
 * has to share the package with LoginActivity.
 */
public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<UserSessionManager> sessionProvider;

  public LoginActivity_MembersInjector(Provider<UserSessionManager> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<LoginActivity> create(Provider<UserSessionManager> sessionProvider) {
    return new LoginActivity_MembersInjector(sessionProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    injectSession(instance, sessionProvider.get());
  }

  public static void injectSession(LoginActivity instance, UserSessionManager session) {
    instance.session = session;
  }
}
