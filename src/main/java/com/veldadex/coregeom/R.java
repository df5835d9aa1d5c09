package com.veldadex.coregeom;

public final class R {
    private R() { }
}
