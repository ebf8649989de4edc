/*
 * Sets the brand, model and city repository fields of OthersUsedTractorListFilter from three
 * Providers. injectMembers calls get on each provider once per call and assigns the result through
 * static helpers, which can also be called on their own. The fields are assigned directly, so they
 * must be visible within this package.
 */
package com.beldatro.usedTractor;

import com.beldatro.room.repository.BrandRepository;
import com.beldatro.room.repository.CityRepository;
import com.beldatro.room.repository.ModelRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OthersUsedTractorListFilter_MembersInjector implements MembersInjector<OthersUsedTractorListFilter> {
  private final Provider<BrandRepository> brandRepositoryProvider;

  private final Provider<ModelRepository> modelRepositoryProvider;

  private final Provider<CityRepository> cityRepositoryProvider;

  public OthersUsedTractorListFilter_MembersInjector(
      Provider<BrandRepository> brandRepositoryProvider,
      Provider<ModelRepository> modelRepositoryProvider,
      Provider<CityRepository> cityRepositoryProvider) {
    this.brandRepositoryProvider = brandRepositoryProvider;
    this.modelRepositoryProvider = modelRepositoryProvider;
    this.cityRepositoryProvider = cityRepositoryProvider;
  }

  /**
   * Static factory that does the same as the constructor.
   */
  public static MembersInjector<OthersUsedTractorListFilter> create(
      Provider<BrandRepository> brandRepositoryProvider,
      Provider<ModelRepository> modelRepositoryProvider,
      Provider<CityRepository> cityRepositoryProvider) {
    return new OthersUsedTractorListFilter_MembersInjector(brandRepositoryProvider, modelRepositoryProvider, cityRepositoryProvider);
  }

  @Override
  public void injectMembers(OthersUsedTractorListFilter instance) {
    // Each injectMembers call asks every provider for a value; whether instances are shared
    // depends on the provider.
    injectBrandRepository(instance, brandRepositoryProvider.get());
    injectModelRepository(instance, modelRepositoryProvider.get());
    injectCityRepository(instance, cityRepositoryProvider.get());
  }

  public static void injectBrandRepository(OthersUsedTractorListFilter instance,
      BrandRepository brandRepository) {
    instance.brandRepository = brandRepository;
  }

  public static void injectModelRepository(OthersUsedTractorListFilter instance,
      ModelRepository modelRepository) {
    instance.modelRepository = modelRepository;
  }

  public static void injectCityRepository(OthersUsedTractorListFilter instance,
      CityRepository cityRepository) {
    instance.cityRepository = cityRepository;
  }
}
