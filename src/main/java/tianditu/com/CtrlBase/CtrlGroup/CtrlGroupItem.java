/*
 * Holds the ordered `CtrlListItem`s that `CtrlGroupLayout` adds and styles as one visual group.
 */
package tianditu.com.CtrlBase.CtrlGroup;

import java.util.ArrayList;

public class CtrlGroupItem {
	protected ArrayList<CtrlListItem> mList;
	
	public CtrlGroupItem(){
		mList = new ArrayList<CtrlListItem>();
	}
	
	public void add(CtrlListItem item){
		mList.add(item);
	}
}
