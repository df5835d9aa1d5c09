package com.veldadex.euclidea.utils;

public class RequiredStarsWithoutB {
    private int lCount;
    private int eCount;
    private int vCount;

    public RequiredStarsWithoutB(int l, int e, int V) {
        lCount = l;
        eCount = e;
        vCount = V;
    }


    public int getE() {
        return eCount;
    }

    public int getL() {
        return lCount;
    }

    public int getV() {
        return vCount;
    }

}
