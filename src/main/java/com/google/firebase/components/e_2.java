package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/**
 * Provider that wraps a registrar and returns it unchanged on every get().
 */
public final class e_2 implements Provider {
  public final ComponentRegistrar a;

  public e_2(ComponentRegistrar a) {
    this.a = a;
  }

  @Override
  public final Object get() {
    return a;
  }
}
