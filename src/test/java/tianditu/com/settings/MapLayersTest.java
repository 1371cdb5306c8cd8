/*
 * Exercises the layer manager opened from the map menu. It picks the vector, image or terrain map
 * and switches one layer of that map and the favourites layer. OK keeps the changes; Cancel
 * returns to what OK last kept, zoom level included. A saved favourite is added before the map
 * opens, so the favourites overlay has a point. Layer state is read through
 * AndroidJni.GetLayersShow and through the map's overlay list.
 */
package tianditu.com.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fenvalio.android.maps.MapView;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.maps.AndroidJni;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tianditu.com.CtrlBase.CtrlGroup.CtrlGroupLayout;
import tianditu.com.CtrlBase.PageAdapter.BasePageAdapter;
import tianditu.com.Main;
import tianditu.com.MapApp;
import tianditu.com.Overlay.ItemsOverlay.FavoritesOverlay;
import tianditu.com.R;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UserData.FavoriteDataFilePoi;
import tianditu.com.UserData.UserSettingsShareData;

@RunWith(RobolectricTestRunner.class)
public class MapLayersTest {
	/**
	 * Map type numbers as MapView.getMapType reports them and as GetLayersShow takes them.
	 */
	static final int VECTOR = 2, IMAGE = 1, TERRAIN = 3;

	@After
	public void tearDown() {
		MapApp.close();
	}

	/** The switch for row on the layer page, row 0 being the favourites. */
	static View row(Main main, int page, int row) {
		// Each pager item holds one map's layer switches in a CtrlGroupLayout. Page 1 is used with
		// the image map and page 2 with terrain.
		ViewPager pager = (ViewPager) main.findViewById(R.id.layout_pager);
		ViewGroup content = ((BasePageAdapter) pager.getAdapter()).getItems().get(page);
		return ((CtrlGroupLayout) content.findViewById(R.id.layout_content)).getChildAt(row);
	}

	/**
	 * True when any overlay on the map is a FavoritesOverlay.
	 */
	static boolean favouritesShown(MapView map) {
		for (Object overlay : map.getOverlays())
			if (overlay instanceof FavoritesOverlay)
				return true;
		return false;
	}

	@Test
	public void layerManagerSwitchesMapsLayersAndFavouritesAndCancelRestores() throws Exception {
		PoiInfo poi = new PoiInfo();
		poi.mStrName = "北海公园";
		poi.mDx = 116.3830;
		poi.mDy = 39.9250;
		new FavoriteDataFilePoi(RuntimeEnvironment.getApplication()).addPoi(poi);
		Main main = MapApp.open();
		MapView map = UiMap.getMapView();
		View search = main.findViewById(R.id.searchbar);
		// The starting favourites setting is read, not assumed, and each later check expects it
		// flipped or back relative to this value.
		boolean favourites = UserSettingsShareData.GetFavoritePOIShow();
		assertEquals(favourites, favouritesShown(map));

		main.findViewById(R.id.main_menu_btn_layer).performClick();
		MapApp.idle(500);
		// While the manager is open the search bar is hidden.
		assertFalse(search.isShown());
		assertEquals(VECTOR, map.getMapType());
		assertTrue(main.findViewById(R.id.btn_vec).isSelected());

		// Image, its road layer, and the favourites layer flipped; OK keeps them.
		main.findViewById(R.id.btn_img).performClick();
		MapApp.idle(500);
		assertEquals(IMAGE, map.getMapType());
		assertTrue(main.findViewById(R.id.btn_img).isSelected());
		// Layer 2 of the image map starts hidden; row 2 on page 1 turns it on.
		assertEquals(0, AndroidJni.GetLayersShow(IMAGE, 2));
		row(main, 1, 2).performClick();
		assertEquals(1, AndroidJni.GetLayersShow(IMAGE, 2));
		// Row 0 flips both the stored preference and the overlay on the map.
		row(main, 1, 0).performClick();
		MapApp.idle(300);
		assertEquals(!favourites, UserSettingsShareData.GetFavoritePOIShow());
		assertEquals(!favourites, favouritesShown(map));
		// btn_right is OK: the search bar returns and the image map stays.
		main.findViewById(R.id.btn_right).performClick();
		MapApp.idle(500);
		assertTrue(search.isShown());
		assertEquals(IMAGE, map.getMapType());

		// Terrain with its contours, then cancel: image, roads and favourites as OK left them.
		int level = map.getZoomLevel();
		main.findViewById(R.id.main_menu_btn_layer).performClick();
		MapApp.idle(500);
		assertTrue(main.findViewById(R.id.btn_img).isSelected());
		main.findViewById(R.id.btn_terrain).performClick();
		MapApp.idle(500);
		assertEquals(TERRAIN, map.getMapType());
		row(main, 2, 2).performClick();
		// Favourites are flipped back inside the manager, so after Cancel the overlay must return
		// to the state OK kept.
		row(main, 2, 0).performClick();
		MapApp.idle(300);
		assertEquals(1, AndroidJni.GetLayersShow(TERRAIN, 2));
		assertEquals(favourites, favouritesShown(map));
		// A zoom made while the manager is open must also be undone by Cancel.
		map.getController().zoomIn();
		// btn_left cancels. The map type, the terrain contours, favourites and zoom all return to
		// the state OK left.
		main.findViewById(R.id.btn_left).performClick();
		MapApp.idle(500);
		assertTrue(search.isShown());
		assertEquals(IMAGE, map.getMapType());
		assertEquals(level, map.getZoomLevel());
		assertEquals(1, AndroidJni.GetLayersShow(IMAGE, 2));
		assertEquals(0, AndroidJni.GetLayersShow(TERRAIN, 2));
		assertEquals(!favourites, favouritesShown(map));
	}
}
