// Stand-in for a piece of an obfuscated library bundled with the app (protobuf-style, not
// available here): a field type, of which com.google.a.a.a uses the constant a.
package com.google.defaults;

public final class o {
    public static final o a = new o();

    private o() {
    }
}
