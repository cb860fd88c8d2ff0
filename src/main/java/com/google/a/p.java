/*
 * Provides a fixed set of nine shared instances, each wrapping one value: zero as an Integer,
 * Long, Float and Double, false, a new empty String, b.a, and null in two of them. The private
 * constructor means no other instances can be created, and the wrapped value is read only through
 * the private a().
 */
package com.google.a;

public final class p
{
  public static final p a = new p(new Integer(0));
  public static final p b_3 = new p(new Long(0L));
  public static final p c = new p(new Float(0.0F));
  public static final p d = new p(new Double(0.0D));
  public static final p e = new p(new Boolean(false));
  public static final p f = new p(new String(""));
  public static final p g = new p(b.a);
  public static final p h = new p(null);
  public static final p i = new p(null);
  private final Object j;

  private p(Object paramObject)
  {
    this.j = paramObject;
  }

  private Object a()
  {
    return this.j;
  }
}
