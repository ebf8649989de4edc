/*
 * Sets the @Inject field brandRepository of a BrandSelectionActivity to a value taken from a
 * Provider, which is asked again on each injectMembers call.
 */
package com.beldatro.common.activities;

import com.beldatro.room.repository.BrandRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BrandSelectionActivity_MembersInjector implements MembersInjector<BrandSelectionActivity> {
  private final Provider<BrandRepository> brandRepositoryProvider;

  public BrandSelectionActivity_MembersInjector(
      Provider<BrandRepository> brandRepositoryProvider) {
    this.brandRepositoryProvider = brandRepositoryProvider;
  }

  public static MembersInjector<BrandSelectionActivity> create(
      Provider<BrandRepository> brandRepositoryProvider) {
    return new BrandSelectionActivity_MembersInjector(brandRepositoryProvider);
  }

  @Override
  public void injectMembers(BrandSelectionActivity instance) {
    injectBrandRepository(instance, brandRepositoryProvider.get());
  }

  /**
   * Assigns the package-private field directly, which is possible only because this class sits in
   * the activity's package; the static form lets the field be set without a Provider.
   */
  public static void injectBrandRepository(BrandSelectionActivity instance,
      BrandRepository brandRepository) {
    instance.brandRepository = brandRepository;
  }
}
