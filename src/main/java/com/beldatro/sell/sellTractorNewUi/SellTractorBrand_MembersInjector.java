/*
 * Dagger members injector that fills SellTractorBrand's brandRepository field from a provider,
 * fetching one instance per injectMembers call.
 */
package com.beldatro.sell.sellTractorNewUi;

import com.beldatro.room.repository.BrandRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SellTractorBrand_MembersInjector implements MembersInjector<SellTractorBrand> {
  private final Provider<BrandRepository> brandRepositoryProvider;

  public SellTractorBrand_MembersInjector(Provider<BrandRepository> brandRepositoryProvider) {
    this.brandRepositoryProvider = brandRepositoryProvider;
  }

  public static MembersInjector<SellTractorBrand> create(
      Provider<BrandRepository> brandRepositoryProvider) {
    return new SellTractorBrand_MembersInjector(brandRepositoryProvider);
  }

  @Override
  public void injectMembers(SellTractorBrand instance) {
    injectBrandRepository(instance, brandRepositoryProvider.get());
  }

  /**
   * Static so the field can be set without an injector instance; SellTractorBrand.onStart later
   * overwrites this value with its own repository.
   */
  public static void injectBrandRepository(SellTractorBrand instance,
      BrandRepository brandRepository) {
    instance.brandRepository = brandRepository;
  }
}
