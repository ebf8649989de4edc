/*
 * Adapts RoomModule.providesModelRepository to a Factory whose get goes through provideInstance to
 * proxyProvidesModelRepository. That method calls the module and throws a NullPointerException if
 * the result is null. Through the component's DoubleCheck wrapper, ModelSelectionActivity and
 * OthersUsedTractorListFilter share the one instance produced.
 */
package com.beldatro.dagger;

import com.beldatro.room.repository.ModelRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RoomModule_ProvidesModelRepositoryFactory implements Factory<ModelRepository> {
  private final RoomModule module;

  public RoomModule_ProvidesModelRepositoryFactory(RoomModule module) {
    this.module = module;
  }

  @Override
  public ModelRepository get() {
    return provideInstance(module);
  }

  public static ModelRepository provideInstance(RoomModule module) {
    return proxyProvidesModelRepository(module);
  }

  public static RoomModule_ProvidesModelRepositoryFactory create(RoomModule module) {
    return new RoomModule_ProvidesModelRepositoryFactory(module);
  }

  public static ModelRepository proxyProvidesModelRepository(RoomModule instance) {
    return Preconditions.checkNotNull(instance.providesModelRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
