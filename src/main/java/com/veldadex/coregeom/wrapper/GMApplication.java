/*
 * Models a fixed set of named application constants as singleton objects, each pairing a name with
 * an integer code. Construction order gives the codes 0 to 4 in declaration order. swigToEnum maps
 * a code back to its constant, and swigValue and toString read the pair back out.
 */
package com.veldadex.coregeom.wrapper;

public final class GMApplication {
  public final static GMApplication GMEuclidea = new GMApplication("GMEuclidea");
  public final static GMApplication GMPythagorea = new GMApplication("GMPythagorea");
  public final static GMApplication GMPythagorea60 = new GMApplication("GMPythagorea60");
  public final static GMApplication GMXSection = new GMApplication("GMXSection");
  public final static GMApplication GMSketch = new GMApplication("GMSketch");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static GMApplication swigToEnum(int swigValue) {
    // When codes are dense from zero, a code equals its array index, so swigToEnum(2) returns
    // GMPythagorea60 directly. Otherwise a linear scan runs, and a code such as 7 matches nothing
    // and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + GMApplication.class + " with value " + swigValue);
  }

  private GMApplication(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private GMApplication(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private GMApplication(String swigName, GMApplication swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static GMApplication[] swigValues = { GMEuclidea, GMPythagorea, GMPythagorea60, GMXSection, GMSketch };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
