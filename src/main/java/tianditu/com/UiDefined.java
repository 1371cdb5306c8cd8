/*
 * Constants that split handler message ids into ranges so screens and engine parts do not collide.
 * Main ids sit below 50, engine ids take blocks of 10 from 50, and screens take blocks of 20 from
 * 100. For example, MAP_BEGIN is 100 + 20 = 120, BUS_BEGIN is 50 + 40 = 90 and WEATHER_BEGIN is
 * 100 + 240 = 340.
 */
package tianditu.com;

public class UiDefined {
	
	/**
	 * 6 lies in the main range, below the engine start of 50.
	 */
	public static final int HANDLER_MESSAGE_BACK_FROMMAP = 6;

	public static final int HANDLER_MESSAGE_MAIN_BEGIN							= 0;	
	public static final int HANDLER_MESSAGE_BEGIN								= 100;
	/**
	 * The five engine blocks run from 50 to 99 and end before HANDLER_MESSAGE_BEGIN (100).
	 */
	public static final int HANDLER_MESSAGE_ENGINE_BEGIN						= 50;

	public static final int HANDLER_MESSAGE_ENGINE_MAP_BEGIN					= HANDLER_MESSAGE_ENGINE_BEGIN;
	public static final int HANDLER_MESSAGE_ENGINE_POI_BEGIN					= HANDLER_MESSAGE_ENGINE_BEGIN + 10;
	public static final int HANDLER_MESSAGE_ENGINE_OSERVICE_BEGIN				= HANDLER_MESSAGE_ENGINE_BEGIN + 20;	
	public static final int HANDLER_MESSAGE_ENGINE_ROUTE_BEGIN					= HANDLER_MESSAGE_ENGINE_BEGIN + 30;
	public static final int HANDLER_MESSAGE_BUS_BEGIN							= HANDLER_MESSAGE_ENGINE_BEGIN + 40;	
	
	public static final int HANDLER_MESSAGE_MAPVIEW_BEGIN			    		= HANDLER_MESSAGE_BEGIN;	
	public static final int HANDLER_MESSAGE_MAP_BEGIN							= HANDLER_MESSAGE_BEGIN + 20;
	public static final int HANDLER_MESSAGE_ABOUT_BEGIN							= HANDLER_MESSAGE_BEGIN + 40;	
	public static final int HANDLER_MESSAGE_DECLARE_BEGIN						= HANDLER_MESSAGE_BEGIN + 60;
	public static final int HANDLER_MESSAGE_HELP_BEGIN							= HANDLER_MESSAGE_BEGIN + 80;
	public static final int HANDLER_MESSAGE_SEARCHPOI_BEGIN						= HANDLER_MESSAGE_BEGIN + 100;	
	public static final int HANDLER_MESSAGE_SEARCHPOIDETAIL_BEGIN				= HANDLER_MESSAGE_BEGIN + 120;
	public static final int HANDLER_MESSAGE_SETTINGS_BEGIN						= HANDLER_MESSAGE_BEGIN + 140;	
	/**
	 * 260; Start derives its own message ids from this value.
	 */
	public static final int HANDLER_MESSAGE_START_BEGIN							= HANDLER_MESSAGE_BEGIN + 160;
	public static final int HANDLER_MESSAGE_FEEDBACK_BEGIN					= HANDLER_MESSAGE_BEGIN + 180;
	
	public static final int HANDLER_MESSAGE_POIOVERLAY_BEGIN					= HANDLER_MESSAGE_BEGIN + 200;	
	public static final int HANDLER_MESSAGE_ROUTEENTRYVIEW_BEGIN				= HANDLER_MESSAGE_BEGIN + 220;
	public static final int HANDLER_MESSAGE_WEATHER_BEGIN						= HANDLER_MESSAGE_BEGIN + 240;	
	
}
