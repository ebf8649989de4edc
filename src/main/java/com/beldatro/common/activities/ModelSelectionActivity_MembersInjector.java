/*
 * Sets the @Inject field modelRepository of a ModelSelectionActivity to a value taken from a
 * Provider, which is asked again on each injectMembers call.
 */
package com.beldatro.common.activities;

import com.beldatro.room.repository.ModelRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ModelSelectionActivity_MembersInjector implements MembersInjector<ModelSelectionActivity> {
  private final Provider<ModelRepository> modelRepositoryProvider;

  public ModelSelectionActivity_MembersInjector(
      Provider<ModelRepository> modelRepositoryProvider) {
    this.modelRepositoryProvider = modelRepositoryProvider;
  }

  public static MembersInjector<ModelSelectionActivity> create(
      Provider<ModelRepository> modelRepositoryProvider) {
    return new ModelSelectionActivity_MembersInjector(modelRepositoryProvider);
  }

  @Override
  public void injectMembers(ModelSelectionActivity instance) {
    injectModelRepository(instance, modelRepositoryProvider.get());
  }

  /**
   * Assigns the package-private field directly, which works only because this class shares the
   * activity's package; the static form lets the field be set without a Provider.
   */
  public static void injectModelRepository(ModelSelectionActivity instance,
      ModelRepository modelRepository) {
    instance.modelRepository = modelRepository;
  }
}
