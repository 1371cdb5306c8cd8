/*
 * Builds swipeable pages of map-layer checkbox rows and reads back their check states. createPages
 * inflates one page per index, asks the listener for that page's layer titles, and then syncs each
 * row's check state to the selected list. getCheckedLayers later collects titles by check state.
 * createPages must run before updatePageData or getCheckedLayers, since both index into the page
 * list it fills.
 */
package tianditu.com.settings.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import tianditu.com.CtrlBase.CtrlGroup.CtrlGroupItem;
import tianditu.com.CtrlBase.CtrlGroup.CtrlGroupLayout;
import tianditu.com.CtrlBase.CtrlGroup.CtrlListItem;
import tianditu.com.CtrlBase.PageAdapter.BasePageAdapter;
import tianditu.com.R;

public class MapLayerAdapter extends BasePageAdapter {
    private Context mContext = null;
    private OnMapLayerAdapterListener mListener = null;

    public MapLayerAdapter(Context context, OnMapLayerAdapterListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Replaces any previous pages. Each page is built and added before its check states are
     * applied, so that updatePageData can find its rows.
     */
    public void createPages(int pageSize, ArrayList<String> selected, CtrlListItem.OnClickItemListener listener) {
        mViewPages = new ArrayList<>();
        for (int pageID = 0; pageID < pageSize; pageID++) {
            ViewGroup page = createPage(pageID, listener);
            mViewPages.add(page);
            updatePageData(pageID, selected);
        }
    }

    private ViewGroup createPage(int pageID, CtrlListItem.OnClickItemListener listener) {
        ViewGroup page = (ViewGroup) View.inflate(mContext, R.layout.settings_maplyermanager_page, null);
        // The listener must return a non-null list for every pageID. An empty list yields a page
        // with no rows.
        ArrayList<String> layers = mListener.getPageLayers(pageID);
        int size = layers.size();
        CtrlGroupLayout groupList = page.findViewById(R.id.layout_content);
        CtrlGroupItem groupItem = new CtrlGroupItem();
        for (int i = 0; i < size; i++) {
            CtrlListItem item = new CtrlListItem(mContext, i, 2, R.layout.settingsitem, listener);
            item.setTitle(layers.get(i));
            groupItem.add(item);
        }
        groupList.addGroup(groupItem);
        groupList.update(false, false);
        return page;
    }

    public void updatePageData(int pageID, ArrayList<String> selected) {
        CtrlGroupLayout groupList = mViewPages.get(pageID).findViewById(R.id.layout_content);
        int size = groupList.getChildCount();
        for (int i = 0; i < size; i++) {
            CtrlListItem item = groupList.getItem(i);
            String layer = item.getTitle();
            // Titles are matched as exact strings, so a selected name that is absent from this
            // page is ignored. For example, selected ["A","C"] with rows A and B checks A and
            // clears B.
            if (selected.indexOf(layer) != -1) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
    }

    /**
     * Passing false returns the unchecked titles instead, in row order.
     */
    public ArrayList<String> getCheckedLayers(int pageID, boolean bChected) {
        CtrlGroupLayout groupList = mViewPages.get(pageID).findViewById(R.id.layout_content);
        int size = groupList.getChildCount();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            CtrlListItem item = groupList.getItem(i);
            if (item.isChecked() == bChected) {
                String layer = item.getTitle();
                list.add(layer);
            }
        }
        return list;
    }

    public interface OnMapLayerAdapterListener {
        ArrayList<String> getPageLayers(int pageID);
    }
}
