package com.lanvezo.aplayer;

/**
 * The default DRM key callback of DrmKeyManager. The real one is the library caller's, set with
 * MediaProxyService.setQueryDrmKeyCallback; until then there is none.
 */
public class DrmKeyCallbackFactory {

    public static QueryDrmKeyCallback createDrmKeyCallback() {
        // Callers must handle null, because no key callback exists until one is set.
        return null;
    }
}
