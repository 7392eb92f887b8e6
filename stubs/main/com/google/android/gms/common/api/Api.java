// Stand-in for Google Play services' Api: names an API and the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
