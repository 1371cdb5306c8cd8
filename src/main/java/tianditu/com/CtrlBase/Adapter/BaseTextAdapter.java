/*
 * Fills list rows with a `MenuItem`'s text, an optional left icon, and its enabled state. Items
 * marked with a non-zero `mAutoLink` get a link movement method so clickable spans in their text
 * respond to taps. Recycled rows are fully reset on each bind, covering text, icon, enabled state
 * and movement method. The row background selector is applied only at inflation.
 */
package tianditu.com.CtrlBase.Adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tianditu.com.R;

public class BaseTextAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MenuItem> mMenuItems;
    private int mResSelectorID = 0;

    public BaseTextAdapter(Context context, ArrayList<MenuItem> items) {
        this.mContext = context;
        this.mMenuItems = items;
        this.mResSelectorID = 0;
    }

    public void setSelectorID(int id) {
        this.mResSelectorID = id;
    }

    @Override
    public int getCount() {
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
        // With no list every position is enabled; otherwise clicks on a row are allowed only when
        // its item's `mEnable` is true.
        if (mMenuItems == null)
            return true;
        MenuItem item = (MenuItem) getItem(position);
        return item.mEnable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.ctrllist_item, null);
            if (mResSelectorID != 0)
                convertView.setBackgroundResource(mResSelectorID);
        }

        final MenuItem item = (MenuItem) getItem(position);
        TextView tv =  (TextView)convertView.findViewById(R.id.item_name_stand);;
        
        tv.setText(item.mContent);
        
        // A `mResID` of 0 leaves no left icon, so items without an icon clear one left by a
        // recycled row.
        tv.setCompoundDrawablesWithIntrinsicBounds(item.mResID, 0, 0, 0);
        tv.setEnabled(item.mEnable);
        
        // Any non-zero value enables link handling; the else branch clears it, so a recycled view
        // never keeps link handling from a previous item.
        if( item.mAutoLink!=0 )
        	tv.setMovementMethod(LinkMovementMethod.getInstance());
        else
        	tv.setMovementMethod(null);
        
        return convertView;
    }

    /**
     * `mEnable` starts true; `mResID` and `mAutoLink` default to 0, meaning no icon and no link
     * handling.
     */
    public static class MenuItem {
        public CharSequence mContent;
        public int          mResID;
        public int          mMenuID;
        public int          mAutoLink;
        public boolean      mEnable = true;
    }
}
