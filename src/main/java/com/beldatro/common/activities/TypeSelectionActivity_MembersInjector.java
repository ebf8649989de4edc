/*
 * Fills TypeSelectionActivity's typeRepository field. Each injectMembers call takes a fresh value
 * from the provider and passes it to the static injectTypeRepository. That static method can also
 * be called directly with a ready repository. create is a factory that does the same thing as the
 * constructor.
 */
package com.beldatro.common.activities;

import com.beldatro.room.repository.TypeRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets TypeSelectionActivity.typeRepository from the provider; the field is package-private, so this class
 * has to share the package with TypeSelectionActivity.
 */
public final class TypeSelectionActivity_MembersInjector implements MembersInjector<TypeSelectionActivity> {
  private final Provider<TypeRepository> typeRepositoryProvider;

  public TypeSelectionActivity_MembersInjector(Provider<TypeRepository> typeRepositoryProvider) {
    this.typeRepositoryProvider = typeRepositoryProvider;
  }

  public static MembersInjector<TypeSelectionActivity> create(Provider<TypeRepository> typeRepositoryProvider) {
    return new TypeSelectionActivity_MembersInjector(typeRepositoryProvider);
  }

  @Override
  public void injectMembers(TypeSelectionActivity instance) {
    // Calls provider.get() once per injection; whether that returns a shared instance is up to the
    // provider.
    injectTypeRepository(instance, typeRepositoryProvider.get());
  }

  public static void injectTypeRepository(TypeSelectionActivity instance, TypeRepository typeRepository) {
    instance.typeRepository = typeRepository;
  }
}
