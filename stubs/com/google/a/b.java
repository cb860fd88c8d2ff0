// Stand-in for a piece of an obfuscated library bundled with the app (protobuf-style, not
// available here): the byte-string type whose empty value com.google.a.p wraps.
package com.google.a;

public final class b {
    public static final b a = new b();

    private b() {
    }
}
