// Stand-in for Google Play services' ApplicationMetadata: the launched receiver app.
package com.google.android.gms.cast;

public final class ApplicationMetadata {
    private final String name;

    ApplicationMetadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
