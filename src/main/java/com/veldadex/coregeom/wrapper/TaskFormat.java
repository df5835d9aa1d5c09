/*
 * Defines four typed constants, each pairing a name string with an int ordinal. GEOM_TASK_FORMAT
 * takes its ordinal from a native call, and each later constant gets the previous ordinal plus one
 * through nextOrdinal. getValue, toString and fromValue expose and reverse that mapping.
 */
package com.veldadex.coregeom.wrapper;

public final class TaskFormat {
  public final static TaskFormat GEOM_TASK_FORMAT = new TaskFormat("GMGeomTaskFormat", coregeomJNI.GMGeomTaskFormat_get());
  public final static TaskFormat MINI_TASK_FORMAT = new TaskFormat("GMMiniTaskFormat");
  public final static TaskFormat SKETCH_FORMAT = new TaskFormat("GMSketchFormat");
  public final static TaskFormat X_SECTION_FORMAT = new TaskFormat("GMXSectionFormat");

  public final int getValue() { return ordinal; }

  @Override
  public String toString() { return name; }

  /**
   * If the native value is 0, ordinals match array positions and the first check returns at once;
   * otherwise the loop finds the match, and an unknown value throws IllegalArgumentException.
   */
  public static TaskFormat fromValue(int ordinal) {
    if (ordinal < VALUES.length && ordinal >= 0 && VALUES[ordinal].ordinal == ordinal)
      return VALUES[ordinal];
    for (int i = 0; i < VALUES.length; i++)
      if (VALUES[i].ordinal == ordinal)
        return VALUES[i];
    throw new IllegalArgumentException("No enum " + TaskFormat.class + " with value " + ordinal);
  }

  private TaskFormat(String name) {
    this.name = name;
    this.ordinal = nextOrdinal++;
  }

  private TaskFormat(String name, int ordinal) {
    this.name = name;
    this.ordinal = ordinal;
    nextOrdinal = ordinal + 1;
  }

  private TaskFormat(String name, TaskFormat swigEnum) {
    this.name = name;
    this.ordinal = swigEnum.ordinal;
    nextOrdinal = ordinal + 1;
  }

  private final String name;
  private final int ordinal;
  private static TaskFormat[] VALUES = { GEOM_TASK_FORMAT, MINI_TASK_FORMAT, SKETCH_FORMAT, X_SECTION_FORMAT };
  private static int nextOrdinal = 0;
}
