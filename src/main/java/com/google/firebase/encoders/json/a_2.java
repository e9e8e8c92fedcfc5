package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class a_2 implements ObjectEncoder {

  public static final a_2 a = new a_2();

  private a_2() {}

  @Override
  public final void a(Object obj, Object ctx) {
    // Delegates to the builder's fallback, which does not return normally.
    JsonDataEncoderBuilder.access$1700(obj, (ObjectEncoderContext) ctx);
    throw null;
  }
}
