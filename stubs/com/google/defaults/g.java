// Stand-in for a piece of an obfuscated library bundled with the app (protobuf-style, not
// available here): an extension (containing type, field type, number, repeated, default value)
// and its registration, which needs nothing here.
package com.google.defaults;

public final class g {
    private g() {
    }

    public static g a(String type, o fieldType, int number, boolean repeated, Object defaultValue) {
        return new g();
    }

    public static void a(g extension) {
    }
}
