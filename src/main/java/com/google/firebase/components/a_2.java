package com.google.firebase.components;

/**
 * Factory that ignores the container and always hands back the object it was built with.
 */
public final class a_2 implements ComponentFactory {

  public final Object a;

  public a_2(Object a) {
    this.a = a;
  }

  @Override
  public final Object a(ComponentContainer container) {
    return a;
  }
}
