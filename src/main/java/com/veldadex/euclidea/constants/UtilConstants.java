/*
 * Asset path of the font used for dialog buttons.
 */
package com.veldadex.euclidea.constants;

public class UtilConstants {
    public static final String DIALOG_BUTTON_FONT = "fonts/Roboto-Medium.ttf";
}
