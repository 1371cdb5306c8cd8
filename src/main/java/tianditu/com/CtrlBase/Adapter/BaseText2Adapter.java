/*
 * Adapts a list of two-line `MenuItem`s, each with a main and a secondary text, into rows of the
 * `ctrllist_item2` layout. Disabled items are reported as non-clickable and their text is drawn
 * disabled. An optional selector background and the choice to turn off text ellipsizing both apply
 * only when a row view is first inflated. Since the ellipsize flag is fixed at construction, every
 * row of one adapter behaves the same way.
 */
package tianditu.com.CtrlBase.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tianditu.com.R;

public class BaseText2Adapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MenuItem> mMenuItems;
    private int mResSelectorID = 0;
    /**
     * When false, both text views wrap or clip instead of being cut with an ellipsis.
     */
    private boolean mEllipsize =true;

    public BaseText2Adapter(Context context, ArrayList<MenuItem> items,boolean bEllipsize) {
        this.mContext = context;
        this.mMenuItems = items;
        this.mResSelectorID = 0;
        this.mEllipsize=bEllipsize;
    }

    public void setSelectorID(int id) {
        mResSelectorID = id;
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
        if (mMenuItems == null)
            return true;
        MenuItem item = (MenuItem) getItem(position);
        return item.mEnable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.ctrllist_item2, null);
            if (mResSelectorID != 0)
                convertView.setBackgroundResource(mResSelectorID);

            // Clearing the ellipsize mode here, once per inflated view, is enough because the flag
            // never changes after construction.
            if(mEllipsize ==false)
            {
                TextView textview = (TextView)convertView.findViewById(R.id.item_name_stand);
                textview.setEllipsize(null);

                TextView textview2 = (TextView)convertView.findViewById(R.id.item_name_sub);
                textview2.setEllipsize(null);
            }
        }

        // Both text views take the item's enabled state, so they stay in step with what
        // `isEnabled` reports for the row.
        final MenuItem item = (MenuItem) getItem(position);
        TextView tv =  (TextView)convertView.findViewById(R.id.item_name_stand);;
        tv.setText(item.mContent);
        tv.setEnabled(item.mEnable);

        tv =  (TextView)convertView.findViewById(R.id.item_name_sub);;
        tv.setText(item.mContent2);
        tv.setEnabled(item.mEnable);


        return convertView;
    }

    /**
     * Texts are `CharSequence` so styled or spanned text can be shown; `mEnable` defaults to true.
     */
    public static class MenuItem {
        public CharSequence mContent;
        public CharSequence mContent2;
        public boolean mEnable = true;
    }
}
