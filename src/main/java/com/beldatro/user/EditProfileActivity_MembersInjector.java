/*
 * Sets the session field of an EditProfileActivity from a Provider of UserSessionManager.
 * injectMembers fetches a value from the provider each time it runs, while the static
 * injectSession assigns a given session directly.
 */
package com.beldatro.user;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditProfileActivity_MembersInjector implements MembersInjector<EditProfileActivity> {
  private final Provider<UserSessionManager> sessionProvider;

  public EditProfileActivity_MembersInjector(Provider<UserSessionManager> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<EditProfileActivity> create(
      Provider<UserSessionManager> sessionProvider) {
    return new EditProfileActivity_MembersInjector(sessionProvider);
  }

  @Override
  public void injectMembers(EditProfileActivity instance) {
    injectSession(instance, sessionProvider.get());
  }

  public static void injectSession(EditProfileActivity instance, UserSessionManager session) {
    instance.session = session;
  }
}
