package com.elrivia.be.constant;

/**
 * Intent extra names shared between screens.
 */
public class Constant {
    // Which prescription room list a screen was opened for (an int, -1 when missing).
    public static final String Exta_MyRoomType_Type = "Exta_MyRoomType_Type";
}
