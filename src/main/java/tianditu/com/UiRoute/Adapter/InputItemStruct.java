/*
 * Holds one route endpoint input: the typed name and, when a POI was picked, a RouteNode built
 * from it. Changing the name to anything other than the node's name drops the node, so an edited
 * name never keeps the old location.
 */
package tianditu.com.UiRoute.Adapter;

import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.engine.RouteInfo.RouteNode;

public class InputItemStruct {
	private String mName = null;
	private RouteNode mNode = null;
	
	public InputItemStruct() {}
	public InputItemStruct(PoiInfo poi) {
		setNode(poi);
	}
	
	public void setName(String name) {
		mName = name;
		// The node survives only an exact name match: with node "A", setName("A") keeps it and
		// setName("AB") clears it.
		if( name == null || mNode == null || mNode.mStrName == null || !name.equals(mNode.mStrName))
			mNode = null;
	}
	public String getName() {
		return mName == null ? "" : mName;
	}
	public boolean isNameValid() {
		// A name made only of whitespace counts as invalid.
		if( mName == null || mName.length() == 0 || mName.trim().length() == 0 )
			return false;
		return true;
	}
	
	/**
	 * Copies the name, point, address and phone into a new RouteNode; a null POI clears both
	 * fields.
	 */
	public void setNode(PoiInfo poi) {
		if( poi == null ){
			mName = null;
			mNode = null;
		}else{
			mName = poi.mStrName;
			
			mNode = new RouteNode();
			mNode.mStrName = poi.mStrName;
			mNode.mPoint = poi.getPoint();
			mNode.mStrAdd = poi.mStrAdd;
			mNode.mStrTel = poi.mStrTel;
		}
	}
	public RouteNode getNode() {
		return mNode;
	}
	public boolean isNodeValid() {
		// A node without a point cannot be routed, so it is treated as invalid.
		if( mNode == null || mNode.getPoint() == null )
			return false;
		return true;
	}
}
