package com.fenvalio.android.maps;

import com.fenvalio.android.core.MapSettingsShareData;
import com.fenvalio.maps.AndroidJni;

import java.util.Arrays;
import java.util.List;

/**
 * The engine's maps (vector, image, terrain, in its order) and the layers each offers, by name.
 * Layers are numbered from 1 in the engine; 0 is the place names (see MapLayer).
 */
public class TMapLayerManager {
	private MapView mMapView;
	
	public TMapLayerManager(MapView mapView) {
		mMapView = mapView;
	}
	
	/**
	 * The maps' names, in the engine's order.
	 */
	public String[] getMaps() {
		String[] names = new String[AndroidJni.GetMapTypeCnt(null)];
		AndroidJni.GetMapTypeCnt(names);
		return names;
	}
	
	/**
	 * The name of the map of that type, or null.
	 */
	public String getMapName(int type) {
		String[] names = getMaps();
		for (int i = 0; i < names.length; i++) {
			if (AndroidJni.MapIndex2Type(i) == type) {
				return names[i];
			}
		}
		return null;
	}
	
	/**
	 * The type of the map of that name, or MAP_TYPE_UNSUPPOTED.
	 */
	public int getMapType(String name) {
		String[] names = getMaps();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return AndroidJni.MapIndex2Type(i);
			}
		}
		return MapView.TMapType.MAP_TYPE_UNSUPPOTED;
	}
	
	/**
	 * The layers' names of the map of that type, or null when it has none.
	 */
	public String[] getLayers(int type) {
		int count = AndroidJni.GetLayersCnt(type, null);
		if (count <= 0) {
			return null;
		}
		String[] names = new String[count];
		AndroidJni.GetLayersCnt(type, names);
		return names;
	}
	
	/**
	 * Shows the named layers of every map and hides the others; the names are kept as the
	 * selection.
	 */
	public void setLayersShow(String[] layers) {
		List<String> selected = Arrays.asList(layers);
		int count = AndroidJni.GetMapTypeCnt(null);
		for (int i = 0; i < count; i++) {
			int type = AndroidJni.MapIndex2Type(i);
			String[] names = getLayers(type);
			for (int j = 0; names != null && j < names.length; j++) {
				AndroidJni.SetLayersShow(type, j + 1, selected.contains(names[j]) ? 1 : 0);
			}
		}
		MapSettingsShareData.SetLayersSelected(layers);
		mMapView.invalidate();
	}
}
