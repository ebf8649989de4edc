package com.beldatro.dagger;

import com.beldatro.model.User;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies User by asking AppModule every time it is called; the component uses it unwrapped, so
 * each injection gets the session's current User.
 */
public final class AppModule_ProvidesUserFactory implements Factory<User> {
  private final AppModule module;

  public AppModule_ProvidesUserFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public User get() {
    return provideInstance(module);
  }

  public static User provideInstance(AppModule module) {
    return proxyProvidesUser(module);
  }

  public static AppModule_ProvidesUserFactory create(AppModule module) {
    return new AppModule_ProvidesUserFactory(module);
  }

  /**
   * Throws if the session has no user, so any screen that injects User fails when nobody is logged
   * in.
   */
  public static User proxyProvidesUser(AppModule instance) {
    return Preconditions.checkNotNull(instance.providesUser(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
