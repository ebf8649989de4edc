/*
 * Sets the injected User on an EnquiryActivity: injectMembers takes one User from the provider and
 * passes it to injectUser, which writes the activity's package-visible user field.
 */
package com.beldatro.usedTractor;

import com.beldatro.model.User;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EnquiryActivity_MembersInjector implements MembersInjector<EnquiryActivity> {
  private final Provider<User> userProvider;

  public EnquiryActivity_MembersInjector(Provider<User> userProvider) {
    this.userProvider = userProvider;
  }

  public static MembersInjector<EnquiryActivity> create(Provider<User> userProvider) {
    return new EnquiryActivity_MembersInjector(userProvider);
  }

  @Override
  public void injectMembers(EnquiryActivity instance) {
    injectUser(instance, userProvider.get());
  }

  public static void injectUser(EnquiryActivity instance, User user) {
    instance.user = user;
  }
}
