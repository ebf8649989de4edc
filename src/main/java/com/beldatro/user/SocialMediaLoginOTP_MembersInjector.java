/*
 * Sets the session field of a SocialMediaLoginOTP. injectMembers takes one UserSessionManager from
 * the provider on each call and passes it to injectSession, which writes the package-visible field
 * directly; create only wraps the provider.
 */
package com.beldatro.user;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SocialMediaLoginOTP_MembersInjector implements MembersInjector<SocialMediaLoginOTP> {
  private final Provider<UserSessionManager> sessionProvider;

  public SocialMediaLoginOTP_MembersInjector(Provider<UserSessionManager> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<SocialMediaLoginOTP> create(
      Provider<UserSessionManager> sessionProvider) {
    return new SocialMediaLoginOTP_MembersInjector(sessionProvider);
  }

  @Override
  public void injectMembers(SocialMediaLoginOTP instance) {
    injectSession(instance, sessionProvider.get());
  }

  public static void injectSession(SocialMediaLoginOTP instance, UserSessionManager session) {
    instance.session = session;
  }
}
