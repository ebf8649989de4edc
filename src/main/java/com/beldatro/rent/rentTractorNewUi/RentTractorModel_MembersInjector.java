/*
 * Sets RentTractorModel's package-visible modelRepository field from a Provider, so injection
 * works without a setter. create wraps a provider, and injectMembers draws one ModelRepository
 * from it per call and assigns it through injectModelRepository.
 */
package com.beldatro.rent.rentTractorNewUi;

import com.beldatro.room.repository.ModelRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RentTractorModel_MembersInjector implements MembersInjector<RentTractorModel> {
  private final Provider<ModelRepository> modelRepositoryProvider;

  public RentTractorModel_MembersInjector(Provider<ModelRepository> modelRepositoryProvider) {
    this.modelRepositoryProvider = modelRepositoryProvider;
  }

  public static MembersInjector<RentTractorModel> create(
      Provider<ModelRepository> modelRepositoryProvider) {
    return new RentTractorModel_MembersInjector(modelRepositoryProvider);
  }

  @Override
  public void injectMembers(RentTractorModel instance) {
    // The provider is asked again on every injectMembers call; whether that yields a shared
    // instance depends on the provider's binding.
    injectModelRepository(instance, modelRepositoryProvider.get());
  }

  public static void injectModelRepository(RentTractorModel instance,
      ModelRepository modelRepository) {
    instance.modelRepository = modelRepository;
  }
}
