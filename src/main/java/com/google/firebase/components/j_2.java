package com.google.firebase.components;

import com.google.firebase.inject.Provider;

/** Provider that always returns {@code null}. */
public final class j_2 implements Provider {
  /**
   * One shared instance is enough because get() keeps no state.
   */
  public static final j_2 a = new j_2();

  private j_2() {}

  @Override
  public final Object get() {
    return null;
  }
}
