/*
 * Integer ids for the map screen: dialog ids passed to OnCreateDialog and message codes. UiMapBase
 * handles DIALOG_MAP_OPENSYSTEMGPS_MESSAGE.
 */
package tianditu.com.UiMap;

public class UiMapDefined
{
	public static final int DIALOG_MAP_OPENSYSTEMGPS_MESSAGE       = 2;  //开启GPS提示对话框 
	public static final int DIALOG_MAP_UPDATE_MESSAGE              = 101;
    public static final int MAP_UPDATEINFO_HIDE                    = 121;//隐藏升级信息
    public static final int MAP_CREATE_OVER                        = 122;
    public static final int MAP_UPDATEVERSION                      = 123;
    public static final int MAP_INIT_FINISHED                      = 125;//引擎初始化完成
}
