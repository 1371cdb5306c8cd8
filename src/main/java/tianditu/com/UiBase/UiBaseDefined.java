/*
 * Shared integer IDs and a log tag; BaseView.OnCreateDialog sends dialog IDs below DIALOG_BEGIN to
 * the activity.
 */
package tianditu.com.UiBase;

public class UiBaseDefined {
    public static final int     DIALOG_EXIT_MESSAGE      = 1;
    public static final int     DIALOG_BEGIN             = 100;
    public static final int     NAVI_PROCE               = 201;   //开始时启动进度条
    
    public final static String APPTAG = "UiBase----";
}
