/*
 * Enumerates the task formats used in the geometry core.
 */
package com.veldadex.coregeom;

public enum GMTaskFormat {
    GMGeomTaskFormat,
    GMMiniTaskFormat,
    GMXSectionFormat,
}
