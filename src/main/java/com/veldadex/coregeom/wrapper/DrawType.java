/*
 * Defines four typed constants, each pairing a name string with an int ordinal. getValue returns
 * the ordinal, toString returns the name, and fromValue maps an int back to its constant or throws
 * IllegalArgumentException. UNDEFINED takes its ordinal from a native call, and each later
 * constant takes the previous ordinal plus one through the static nextOrdinal.
 */
package com.veldadex.coregeom.wrapper;

public final class DrawType {
  public final static DrawType UNDEFINED = new DrawType("DT_UNDEFINED", coregeomJNI.DT_UNDEFINED_get());
  public final static DrawType REGULAR_POLYGON = new DrawType("DT_REGULAR_POLYGON");
  public final static DrawType RHOMBUS = new DrawType("DT_RHOMBUS");
  public final static DrawType COUNT = new DrawType("DT_COUNT");

  public final int getValue() { return ordinal; }

  @Override
  public String toString() { return name; }

  public static DrawType fromValue(int ordinal) {
    if (ordinal < VALUES.length && ordinal >= 0 && VALUES[ordinal].ordinal == ordinal)
      return VALUES[ordinal];
    for (int i = 0; i < VALUES.length; i++)
      if (VALUES[i].ordinal == ordinal)
        return VALUES[i];
    throw new IllegalArgumentException("No enum " + DrawType.class + " with value " + ordinal);
  }

  private DrawType(String name) {
    this.name = name;
    this.ordinal = nextOrdinal++;
  }

  private DrawType(String name, int ordinal) {
    this.name = name;
    this.ordinal = ordinal;
    nextOrdinal = ordinal + 1;
  }

  private DrawType(String name, DrawType swigEnum) {
    this.name = name;
    this.ordinal = swigEnum.ordinal;
    nextOrdinal = ordinal + 1;
  }

  private final String name;
  private final int ordinal;
  /**
   * Must stay below the constants: static fields initialize in textual order, so declared earlier
   * this array would hold nulls.
   */
  private static DrawType[] VALUES = { UNDEFINED, REGULAR_POLYGON, RHOMBUS, COUNT };
  private static int nextOrdinal = 0;
}
