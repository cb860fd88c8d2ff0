/*
 * Builds three static values with g.a from a protobuf options type name, o.a, a field number from
 * 50001 to 50003, false and a Boolean default, and passes each one to g.a when the class loads.
 * The private constructor prevents instances.
 */
package com.google.a.a;

import com.google.defaults.g;
import com.google.defaults.o;

public final class a
{
  private static g a = g.a("com.google.protobuf.DescriptorProtos.MessageOptions", o.a, 50001, false, new Boolean(false));
  private static g b = g.a("com.google.protobuf.DescriptorProtos.MessageOptions", o.a, 50002, false, new Boolean(true));
  private static g c = g.a("com.google.protobuf.DescriptorProtos.EnumOptions", o.a, 50003, false, new Boolean(false));

  static
  {
    g.a(a);
    g.a(b);
    g.a(c);
  }

  private a()
  {
  }

  private static void a()
  {
  }
}
