/*
 * Exposes RoomModule.providesTypeRepository as a Factory. get goes through provideInstance and
 * proxyProvidesTypeRepository, and the latter rejects a null result with a NullPointerException
 * carrying the message below. Each bare get would build a new TypeRepository; the component caches
 * one with DoubleCheck for TypeSelectionActivity.
 */
package com.beldatro.dagger;

import com.beldatro.room.repository.TypeRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RoomModule_ProvidesTypeRepositoryFactory implements Factory<TypeRepository> {
  private final RoomModule module;

  public RoomModule_ProvidesTypeRepositoryFactory(RoomModule module) {
    this.module = module;
  }

  @Override
  public TypeRepository get() {
    return provideInstance(module);
  }

  public static TypeRepository provideInstance(RoomModule module) {
    return proxyProvidesTypeRepository(module);
  }

  public static RoomModule_ProvidesTypeRepositoryFactory create(RoomModule module) {
    return new RoomModule_ProvidesTypeRepositoryFactory(module);
  }

  public static TypeRepository proxyProvidesTypeRepository(RoomModule instance) {
    return Preconditions.checkNotNull(instance.providesTypeRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
