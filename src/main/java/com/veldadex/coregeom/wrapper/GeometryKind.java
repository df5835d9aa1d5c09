/*
 * Defines five typed constants whose ordinals count up from 0 through the static nextOrdinal, so
 * EUCLIDEA is 0 and SKETCH is 4. getValue and fromValue convert between a constant and its int,
 * and toString gives the name string.
 */
package com.veldadex.coregeom.wrapper;

public final class GeometryKind {
  public final static GeometryKind EUCLIDEA = new GeometryKind("GMEuclidea");
  public final static GeometryKind PYTHAGOREA = new GeometryKind("GMPythagorea");
  public final static GeometryKind PYTHAGOREA_60 = new GeometryKind("GMPythagorea60");
  public final static GeometryKind X_SECTION = new GeometryKind("GMXSection");
  public final static GeometryKind SKETCH = new GeometryKind("GMSketch");

  public final int getValue() { return ordinal; }

  @Override
  public String toString() { return name; }

  /**
   * Here each ordinal equals its array index, so fromValue(3) passes the index check and returns
   * X_SECTION at once; the loop only matters when they differ, and a value such as 5 or -1 throws.
   */
  public static GeometryKind fromValue(int ordinal) {
    if (ordinal < VALUES.length && ordinal >= 0 && VALUES[ordinal].ordinal == ordinal)
      return VALUES[ordinal];
    for (int i = 0; i < VALUES.length; i++)
      if (VALUES[i].ordinal == ordinal)
        return VALUES[i];
    throw new IllegalArgumentException("No enum " + GeometryKind.class + " with value " + ordinal);
  }

  private GeometryKind(String name) {
    this.name = name;
    this.ordinal = nextOrdinal++;
  }

  private GeometryKind(String name, int ordinal) {
    this.name = name;
    this.ordinal = ordinal;
    nextOrdinal = ordinal + 1;
  }

  private GeometryKind(String name, GeometryKind swigEnum) {
    this.name = name;
    this.ordinal = swigEnum.ordinal;
    nextOrdinal = ordinal + 1;
  }

  private final String name;
  private final int ordinal;
  private static GeometryKind[] VALUES = { EUCLIDEA, PYTHAGOREA, PYTHAGOREA_60, X_SECTION, SKETCH };
  /**
   * Runs after the constants are built, so they count from the field's default 0, and resetting it
   * here does not change them.
   */
  private static int nextOrdinal = 0;
}
