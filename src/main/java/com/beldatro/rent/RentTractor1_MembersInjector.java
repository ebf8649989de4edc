/*
 * Sets the fragment's user field from a Provider: create wraps the provider, injectMembers asks it
 * for one User on each call, and injectUser writes that User straight into the field, so the field
 * must stay reachable from this package.
 */
package com.beldatro.rent;

import com.beldatro.model.User;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RentTractor1_MembersInjector implements MembersInjector<RentTractor1> {
  private final Provider<User> userProvider;

  public RentTractor1_MembersInjector(Provider<User> userProvider) {
    this.userProvider = userProvider;
  }

  public static MembersInjector<RentTractor1> create(Provider<User> userProvider) {
    return new RentTractor1_MembersInjector(userProvider);
  }

  @Override
  public void injectMembers(RentTractor1 instance) {
    injectUser(instance, userProvider.get());
  }

  public static void injectUser(RentTractor1 instance, User user) {
    instance.user = user;
  }
}
