package tianditu.com.CtrlBase;

import android.view.View;
import android.widget.BaseExpandableListAdapter;

/** 嵌套ListView适配器 */
public abstract class UiExpandableListAdapter extends BaseExpandableListAdapter {

	// 更新父视图
	public abstract void updateGroupView(int groupPosition, boolean isExpanded, View groupView);
	// 更新子视图
	public abstract void updateChildView(int groupPosition, int childPosition, View childView);

}
