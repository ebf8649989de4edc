/*
 * Wraps AppModule.providesSession as a provider. get, provideInstance and proxyProvidesSession
 * each pass the call down to the module method, and the last one rejects a null result with a
 * NullPointerException carrying the message below. The component wraps this factory in
 * DoubleCheck, so the module method runs once per component.
 */
package com.beldatro.dagger;

import com.beldatro.user.UserSessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvidesSessionFactory implements Factory<UserSessionManager> {
  private final AppModule module;

  public AppModule_ProvidesSessionFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public UserSessionManager get() {
    return provideInstance(module);
  }

  public static UserSessionManager provideInstance(AppModule module) {
    return proxyProvidesSession(module);
  }

  public static AppModule_ProvidesSessionFactory create(AppModule module) {
    return new AppModule_ProvidesSessionFactory(module);
  }

  public static UserSessionManager proxyProvidesSession(AppModule instance) {
    return Preconditions.checkNotNull(instance.providesSession(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
