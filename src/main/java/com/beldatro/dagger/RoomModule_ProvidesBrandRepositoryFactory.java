/*
 * Adapts RoomModule.providesBrandRepository to a Factory. get goes through provideInstance to
 * proxyProvidesBrandRepository, which calls the module and throws a NullPointerException with the
 * message below if the result is null. Used on its own, each get builds a new BrandRepository; the
 * component wraps this factory in DoubleCheck to keep one.
 */
package com.beldatro.dagger;

import com.beldatro.room.repository.BrandRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RoomModule_ProvidesBrandRepositoryFactory implements Factory<BrandRepository> {
  private final RoomModule module;

  public RoomModule_ProvidesBrandRepositoryFactory(RoomModule module) {
    this.module = module;
  }

  @Override
  public BrandRepository get() {
    return provideInstance(module);
  }

  public static BrandRepository provideInstance(RoomModule module) {
    return proxyProvidesBrandRepository(module);
  }

  public static RoomModule_ProvidesBrandRepositoryFactory create(RoomModule module) {
    return new RoomModule_ProvidesBrandRepositoryFactory(module);
  }

  public static BrandRepository proxyProvidesBrandRepository(RoomModule instance) {
    return Preconditions.checkNotNull(instance.providesBrandRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
