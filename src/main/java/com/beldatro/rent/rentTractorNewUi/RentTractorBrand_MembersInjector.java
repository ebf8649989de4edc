/*
 * Dagger members injector that fills RentTractorBrand's brandRepository field with a value taken
 * from the provider each time injectMembers runs.
 */
package com.beldatro.rent.rentTractorNewUi;

import com.beldatro.room.repository.BrandRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RentTractorBrand_MembersInjector implements MembersInjector<RentTractorBrand> {
  private final Provider<BrandRepository> brandRepositoryProvider;

  public RentTractorBrand_MembersInjector(Provider<BrandRepository> brandRepositoryProvider) {
    this.brandRepositoryProvider = brandRepositoryProvider;
  }

  public static MembersInjector<RentTractorBrand> create(
      Provider<BrandRepository> brandRepositoryProvider) {
    return new RentTractorBrand_MembersInjector(brandRepositoryProvider);
  }

  @Override
  public void injectMembers(RentTractorBrand instance) {
    // Asks the provider for a repository on every call; whether that is a new or a shared instance
    // depends on the provider.
    injectBrandRepository(instance, brandRepositoryProvider.get());
  }

  public static void injectBrandRepository(RentTractorBrand instance,
      BrandRepository brandRepository) {
    instance.brandRepository = brandRepository;
  }
}
