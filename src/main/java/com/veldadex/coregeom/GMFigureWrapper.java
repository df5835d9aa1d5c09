/*
 * Groups a GameObjectType value with public label, arc, line and point fields, which this class
 * never sets or checks against the type.
 */
package com.veldadex.coregeom;

import com.veldadex.coregeom.wrapper.GameArc;
import com.veldadex.coregeom.wrapper.GameLabel;
import com.veldadex.coregeom.wrapper.GameLine;
import com.veldadex.coregeom.wrapper.GameObjectType;
import com.veldadex.coregeom.wrapper.GamePoint;

public class GMFigureWrapper {

	public GameObjectType type;
	public GameLabel label;
	public GameArc arc;
	public GameLine line;
	public GamePoint point;
}
