/*
 * Gives a UsedTractorDetails its User: injectMembers takes a fresh User from the provider on each
 * call and writes it into the activity's package-visible user field.
 */
package com.beldatro.usedTractor;

import com.beldatro.model.User;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UsedTractorDetails_MembersInjector implements MembersInjector<UsedTractorDetails> {
    private final Provider<User> userProvider;

    public UsedTractorDetails_MembersInjector(Provider<User> userProvider) {
        this.userProvider = userProvider;
    }

    public static MembersInjector<UsedTractorDetails> create(Provider<User> userProvider) {
        return new UsedTractorDetails_MembersInjector(userProvider);
    }

    @Override
    public void injectMembers(UsedTractorDetails instance) {
        injectUser(instance, userProvider.get());
    }

    /**
     * Assigns the field directly, which needs user to be non-private.
     */
    public static void injectUser(UsedTractorDetails instance, User user) {
        instance.user = user;
    }
}
