/*
 * Rounds a double to dec decimal places by scaling by 10^dec, Math.round, then dividing back, e.g.
 * 3.14159 with 2 gives 3.14.
 */
package com.jaltatec.pub.util;

/*
 * 数字处理方法
 * 
 */

public class JFNumber {

    /*
     * 按指定小数位数四舍五入
     */
    public static double round(double value, int dec) {
        double rounddec = 1;
        for (double i = 0; i < dec; i++) {
            rounddec = rounddec * 10;
        }
        return Math.round(value * rounddec) / rounddec;
    }

}
