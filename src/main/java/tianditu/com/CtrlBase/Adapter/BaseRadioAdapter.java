/*
 * Backs a single-choice list in which each row shows a `MenuItem`'s text with an on or off radio
 * icon on its right. The row whose position equals the stored selected index gets the on icon, and
 * every other row gets the off icon. Rows whose item is disabled are both non-clickable in the
 * list and drawn disabled. The icon pair and the row background can be swapped through the
 * setters, which take effect when rows are next drawn.
 */
package tianditu.com.CtrlBase.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tianditu.com.R;

public class BaseRadioAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MenuItem> mMenuItems;
    private int mResSelectorID;
    /**
     * Defaults to 0, so the first row shows the on icon until another index is set; an index
     * outside 0..count-1 leaves every row off.
     */
    private int mSelectedID;
    private int mResOn;
    private int mResOff;

    public BaseRadioAdapter(Context context, ArrayList<MenuItem> items) {
        this.mContext = context;
        this.mMenuItems = items;
        this.mResSelectorID = 0;
        this.mResOn=R.drawable.icon_radio_on;
        this.mResOff=R.drawable.icon_radio_off;
    }

    public void setSelectorID(int id) {
        mResSelectorID = id;
    }

    /**
     * Drawable resource IDs drawn at the right of each row's text; they default to the built-in
     * radio on/off icons.
     */
    public void setRadioID(int on, int off) {
        mResOn = on;
        mResOff = off;
    }


    /**
     * Only stores the position; rows show it the next time `getView` runs for them.
     */
    public void setSelectedID(int id) {
        this.mSelectedID = id;
    }

    public int getSelectedID() {
        return mSelectedID;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so `getView` is never asked for a row in that case.
        return mMenuItems == null ? 0 : mMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenuItems == null ? null : mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // With no list every position counts as enabled; otherwise the row is clickable only if
        // its item's `mEnable` is set.
        if (mMenuItems == null)
            return true;
        MenuItem item = (MenuItem) getItem(position);
        return item.mEnable;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The selector background is applied only when a row view is first inflated, so
            // recycled views keep the selector that was current at their creation.
            convertView = View.inflate(mContext, R.layout.ctrllist_item, null);
            if (mResSelectorID != 0)
                convertView.setBackgroundResource(mResSelectorID);
        }

        final MenuItem item = (MenuItem) getItem(position);
        TextView tv =  (TextView)convertView.findViewById(R.id.item_name_stand);;
        tv.setText(item.mContent);
        // Always sets one of the two icons, so a recycled row never keeps the previous row's
        // selection state.
        if (mSelectedID == position)
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, mResOn, 0);
        else
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, mResOff, 0);
        tv.setEnabled(item.mEnable);

        return convertView;
    }

    /**
     * One row's data; `mEnable` starts true so rows are enabled unless turned off.
     */
    public static class MenuItem {
        public String       mContent;
        public boolean      mEnable = true;
    }

}
