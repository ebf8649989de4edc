/*
 * Injects the user field of a UsedTractorsList by pulling a User from its Provider each time
 * injectMembers runs. injectUser writes the field directly, so the field must be reachable from
 * this package.
 */
package com.beldatro.usedTractor;

import com.beldatro.model.User;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UsedTractorsList_MembersInjector implements MembersInjector<UsedTractorsList> {
  private final Provider<User> userProvider;

  public UsedTractorsList_MembersInjector(Provider<User> userProvider) {
    this.userProvider = userProvider;
  }

  public static MembersInjector<UsedTractorsList> create(Provider<User> userProvider) {
    return new UsedTractorsList_MembersInjector(userProvider);
  }

  @Override
  public void injectMembers(UsedTractorsList instance) {
    // Each injection calls get again, so whether two screens share one User depends on how the
    // provider is bound.
    injectUser(instance, userProvider.get());
  }

  public static void injectUser(UsedTractorsList instance, User user) {
    instance.user = user;
  }
}
