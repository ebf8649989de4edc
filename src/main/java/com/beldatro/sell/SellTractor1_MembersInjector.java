/*
 * Sets the fragment's user field from a Provider<User>, through instances built by create or
 * through the static injectUser helper.
 */
package com.beldatro.sell;

import com.beldatro.model.User;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SellTractor1_MembersInjector implements MembersInjector<SellTractor1> {
  private final Provider<User> userProvider;

  public SellTractor1_MembersInjector(Provider<User> userProvider) {
    this.userProvider = userProvider;
  }

  public static MembersInjector<SellTractor1> create(Provider<User> userProvider) {
    return new SellTractor1_MembersInjector(userProvider);
  }

  @Override
  public void injectMembers(SellTractor1 instance) {
    // Asks the provider for a User on every injection rather than caching one.
    injectUser(instance, userProvider.get());
  }

  public static void injectUser(SellTractor1 instance, User user) {
    instance.user = user;
  }
}
