// Plain stand-in for the Play services class com.google.android.gms.common.api.Api, written from the
// project's callers: names an API that GoogleApiClient.Builder.addApi is given.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
