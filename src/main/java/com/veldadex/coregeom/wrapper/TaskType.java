/*
 * Represents statement task kinds as four name/code constants. defaultTask's code is read from the
 * native library, and givenTask, goalTask and solutionTask take the next three integers.
 * swigToEnum maps a code back to its constant, by index when possible and by scan otherwise.
 */
package com.veldadex.coregeom.wrapper;

public final class TaskType {
  public final static TaskType defaultTask = new TaskType("GMDefaultStTaskType", coregeomJNI.GMDefaultStTaskType_get());
  public final static TaskType givenTask = new TaskType("GMGivenStTaskType");
  public final static TaskType goalTask = new TaskType("GMGoalStTaskType");
  public final static TaskType solutionTask = new TaskType("GMSolutionStTaskType");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  public static TaskType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + TaskType.class + " with value " + swigValue);
  }

  private TaskType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private TaskType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Copies the code of an existing constant and resumes numbering after it, so a constant built
   * this way shares that code and later counted constants continue from it.
   */
  private TaskType(String swigName, TaskType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static TaskType[] swigValues = { defaultTask, givenTask, goalTask, solutionTask };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
