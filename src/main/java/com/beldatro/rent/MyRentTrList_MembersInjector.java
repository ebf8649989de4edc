/*
 * Dagger members injector that fills MyRentTrList's user field with a User obtained from a
 * Provider.
 */
package com.beldatro.rent;

import com.beldatro.model.User;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyRentTrList_MembersInjector implements MembersInjector<MyRentTrList> {
  private final Provider<User> userProvider;

  public MyRentTrList_MembersInjector(Provider<User> userProvider) {
    this.userProvider = userProvider;
  }

  public static MembersInjector<MyRentTrList> create(Provider<User> userProvider) {
    return new MyRentTrList_MembersInjector(userProvider);
  }

  @Override
  public void injectMembers(MyRentTrList instance) {
    // Each call asks the provider again, so whether the same User comes back depends on how the
    // provider is scoped.
    injectUser(instance, userProvider.get());
  }

  /**
   * Assigns the field directly, so MyRentTrList.user must stay visible to this package.
   */
  public static void injectUser(MyRentTrList instance, User user) {
    instance.user = user;
  }
}
