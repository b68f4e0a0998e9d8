/*
 * Holds the screen width and height in static fields, both zero until assigned.
 */
package com.belnelia.docstudiopatient.anychat;

/**
 * 屏幕参数信息
 */
public class ScreenInfo {

    public static int WIDTH = 0;
    public static int HEIGHT = 0;

}
