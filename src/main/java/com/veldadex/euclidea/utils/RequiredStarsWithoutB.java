/*
 * Holds three counts that are given to the constructor and only read afterwards through getL, getE
 * and getV, with no way to change them.
 */
package com.veldadex.euclidea.utils;

public class RequiredStarsWithoutB {
    private int lCount;
    private int eCount;
    private int vCount;

    public RequiredStarsWithoutB(int lCount, int eCount, int vCount) {
        this.lCount = lCount;
        this.eCount = eCount;
        this.vCount = vCount;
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
