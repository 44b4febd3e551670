/*
 * Shared constants for message passing between the public helpers in DYUtils and the Handler they
 * post to. The integer tags go into Message.what and select a branch in that handler's switch, so
 * each tag must stay distinct. The string keys name the Bundle entries that carry dialog text and
 * flags from the posting method to the code that builds the dialog.
 */
package com.game.dy.support;

public class DYConstan {
    public final static int SHOW_ALERT_DIALOG_TAG = 1078;
    public final static int SHOW_BUSY_DIALOG_TAG = 1079;
    public final static int DESTROY_BUSY_DIALOG_TAG = 1080;
    public final static int SET_SCREEN_ON_TAG = 1081;
    public final static int SET_SCREEN_OFF_TAG = 1082;
    public final static int LOAD_OFFER_TAG = 1083;
    public final static int OPEN_POPUP_OFFER_TAG = 1084;
    public final static int OPEN_COMMON_OFFER_TAG = 1085;
    public final static int FETCH_POINTS_TAG = 1086;
    public final static int SPEND_POINTS_TAG = 1087;
    public final static int PURCHASE_PRODUCT_TAG = 2067;
    public final static int SHOW_PURCHASE_DIALOG_TAG = 2068;
    public final static String ALERT_TITLE_KEY = "alert_title";
    public final static String ALERT_MESSAGE_KEY = "alert_message";
    public final static String ALERT_OK_TITLE_KEY = "alert_ok_title";
    public final static String ALERT_CANCEL_TITLE_KEY = "alert_cancel_title";
    public final static String ALERT_CANCEL_ABLE = "alert_cancel_able";
    public final static String BUSY_TITLE_LEY = "busy_title";
    public final static String BUSY_MESSAGE_KEY = "busy_message";
    public final static String BUSY_CANCEL_ABLE = "busy_cancel_able";
}
