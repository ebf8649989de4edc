package com.beldatro.usedTractor;

import com.beldatro.model.User;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets GetUsedTrSellerDetails.user from the provider; the field is package-private, so this class
 * has to share the package with GetUsedTrSellerDetails.
 */
public final class GetUsedTrSellerDetails_MembersInjector implements MembersInjector<GetUsedTrSellerDetails> {
  private final Provider<User> userProvider;

  public GetUsedTrSellerDetails_MembersInjector(Provider<User> userProvider) {
    this.userProvider = userProvider;
  }

  public static MembersInjector<GetUsedTrSellerDetails> create(Provider<User> userProvider) {
    return new GetUsedTrSellerDetails_MembersInjector(userProvider);
  }

  @Override
  public void injectMembers(GetUsedTrSellerDetails instance) {
    injectUser(instance, userProvider.get());
  }

  public static void injectUser(GetUsedTrSellerDetails instance, User user) {
    instance.user = user;
  }
}
