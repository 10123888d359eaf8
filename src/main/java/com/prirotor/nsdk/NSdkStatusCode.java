/*
 * Integer result codes passed to NSdk callbacks, grouped by tens: 1x init, 2x login, 3x pay, 4x
 * VIP, 5x exit and 6x account switch.
 */
package com.prirotor.nsdk;

public class NSdkStatusCode {
    public static final int INIT_SUCCESS = 10;
    public static final int INIT_FAILURE = 11;
    public static final int LOGIN_SUCCESS = 20;
    public static final int LOGIN_FAILURE = 21;
    public static final int LOGIN_CANCLE = 22;
    public static final int LOGIN_OTHER = 23;
    public static final int LOGIN_ALERT = 24;
    public static final int PAY_SUCCESS = 30;
    public static final int PAY_FAILURE = 31;
    public static final int PAY_CANCLE = 32;
    public static final int PAY_PAYING = 33;
    public static final int PAY_OTHER = 34;
    public static final int PAY_NOCALLBACK = 35;
    public static final int PAY_ALERT = 36;
    public static final int EXIT_COMFIRM = 50;
    public static final int EXIT_CANCLE = 51;
    public static final int SWITCH_SUCCESS = 60;
    public static final int SWITCH_FAILURE = 61;
    /**
     * VIP codes are declared last but use the 40 range, between pay and exit.
     */
    public static final int VIP_SUCCESS = 40;
    public static final int VIP_NO_CHANNEL = 41;
    public static final int VIP_FAILURE = 42;
}
