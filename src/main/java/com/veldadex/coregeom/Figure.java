package com.veldadex.coregeom;

import com.veldadex.coregeom.wrapper.GameArc;
import com.veldadex.coregeom.wrapper.GameLabel;
import com.veldadex.coregeom.wrapper.GameLine;
import com.veldadex.coregeom.wrapper.GameObjectType;
import com.veldadex.coregeom.wrapper.GamePoint;

public class Figure {

  // kind selects which of the fields below is drawn
  public GameObjectType kind;
  /**
   * drawFigures draws only the field matching kind; any other kind draws nothing.
   */
  public GameLine line;
  public GameArc arc;
  public GamePoint point;
  public GameLabel label;

}
