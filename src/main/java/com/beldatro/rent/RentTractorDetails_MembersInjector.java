/*
 * Fills the two @Inject fields of RentTractorDetails from Dagger providers. injectMembers asks the
 * user provider and then the session provider for a value. It assigns each value through a static
 * helper that writes the package-visible field directly.
 */
package com.beldatro.rent;

import com.beldatro.model.User;
import com.beldatro.user.UserSessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RentTractorDetails_MembersInjector
    implements MembersInjector<RentTractorDetails> {
  private final Provider<User> userProvider;
  private final Provider<UserSessionManager> sessionProvider;

  public RentTractorDetails_MembersInjector(
      Provider<User> userProvider,
      Provider<UserSessionManager> sessionProvider) {
    this.userProvider = userProvider;
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<RentTractorDetails> create(
      Provider<User> userProvider,
      Provider<UserSessionManager> sessionProvider) {
    return new RentTractorDetails_MembersInjector(userProvider, sessionProvider);
  }

  @Override
  public void injectMembers(RentTractorDetails instance) {
    // Each call asks both providers again, so a second injection can replace the objects set
    // earlier.
    injectUser(instance, userProvider.get());
    injectSession(instance, sessionProvider.get());
  }

  public static void injectUser(RentTractorDetails instance, User user) {
    instance.user = user;
  }

  public static void injectSession(RentTractorDetails instance, UserSessionManager session) {
    instance.session = session;
  }
}
