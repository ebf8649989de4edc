/*
 * Turns RoomModule.providesCityRepository into a Factory. get, provideInstance and
 * proxyProvidesCityRepository each pass the call down, and the last one throws a
 * NullPointerException if the module returns null. The component caches the result in DoubleCheck
 * and hands it only to OthersUsedTractorListFilter.
 */
package com.beldatro.dagger;

import com.beldatro.room.repository.CityRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RoomModule_ProvidesCityRepositoryFactory implements Factory<CityRepository> {
  private final RoomModule module;

  public RoomModule_ProvidesCityRepositoryFactory(RoomModule module) {
    this.module = module;
  }

  @Override
  public CityRepository get() {
    return provideInstance(module);
  }

  public static CityRepository provideInstance(RoomModule module) {
    return proxyProvidesCityRepository(module);
  }

  public static RoomModule_ProvidesCityRepositoryFactory create(RoomModule module) {
    return new RoomModule_ProvidesCityRepositoryFactory(module);
  }

  public static CityRepository proxyProvidesCityRepository(RoomModule instance) {
    return Preconditions.checkNotNull(instance.providesCityRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
