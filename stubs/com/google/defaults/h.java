// Stand-in for a piece of an obfuscated library bundled with the app (protobuf-style, not
// available here): the type that com.google.defaults.a returns.
package com.google.defaults;

public class h {
}
