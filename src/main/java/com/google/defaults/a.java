/*
 * Twelve abstract methods with no bodies: two yield h, two boolean, one String.
 */
package com.google.defaults;

public interface a {
    h a();

    void b();

    h c();

    void d();

    void e();

    void f();

    boolean g();

    String h();

    void i();

    void j();

    boolean k();

    void l();
}
