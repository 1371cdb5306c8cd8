/*
 * Fixed names for the service-URL JSON file and the offline XML file, plus version labels for
 * style data, offline data and the SDK.
 */
package com.fenvalio.maps;

public class MapVersion {
	/* 天地图接口 3.1
	 */
	public static final String JSON_FILE_NAME = "mobileServicesURL3.1.json";
	public static final String OFFLINE_FILE_NAME = "offline3.1.xml";
	
	/*风格数据、离线数据、SDK的版本号
	 */
	public static final String MAPSTYLE_VER = "Ver3.1";
	public static final String MAPOFFLINE_VER = "Ver3.1";
	public static final String SDK_VERSION = "tianditu android sdk 2.2";
}
