/*
 * Assigns the User field of OthersUsedTractorList from a Provider<User>; injectMembers fetches one
 * User per call and sets it through injectUser.
 */
package com.beldatro.usedTractor;

import com.beldatro.model.User;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OthersUsedTractorList_MembersInjector implements MembersInjector<OthersUsedTractorList> {
  private final Provider<User> userProvider;

  public OthersUsedTractorList_MembersInjector(Provider<User> userProvider) {
    this.userProvider = userProvider;
  }

  public static MembersInjector<OthersUsedTractorList> create(Provider<User> userProvider) {
    return new OthersUsedTractorList_MembersInjector(userProvider);
  }

  @Override
  public void injectMembers(OthersUsedTractorList instance) {
    injectUser(instance, userProvider.get());
  }

  /**
   * Writes the field directly, so user must stay visible within this package.
   */
  public static void injectUser(OthersUsedTractorList instance, User user) {
    instance.user = user;
  }
}
