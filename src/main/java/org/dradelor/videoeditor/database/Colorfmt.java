/*
 * Integer constants 0 to 4 naming five colors, for use as plain int codes.
 */
package org.dradelor.videoeditor.database;

public class Colorfmt {
    public static final int WHITE = 0;    //白色
    public static final int RED = 1;    //红色
    public static final int GREEN = 2;    //绿色
    public static final int YELLOW = 3;    //黄色
    public static final int BLACK = 4;    //黑色
}
