/*
 * Shows a list of route strings, one per row, and marks the row at index `mNum` with the radio-on
 * icon and all others with radio-off. `mNum` is public and set in the constructor, so callers can
 * move the mark directly and let the list redraw.
 */
package tianditu.com.CtrlBase.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tianditu.com.R;

public class BaseRouteAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mStrItems;

    /**
     * Index of the marked row; for example, with three items and `mNum` = 1, only the middle row
     * shows radio-on, and a negative value marks none.
     */
    public int mNum = 0;

    public BaseRouteAdapter(Context context, ArrayList<String> items, int num) {
        this.mContext = context;
        this.mStrItems = items;
        this.mNum = num;
    }

    @Override
    public int getCount() {
        return mStrItems == null ? 0 : mStrItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mStrItems == null ? null : mStrItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.ctrlist_route_item, null);
        }

        // Reads the list directly; `getView` is only reached when `getCount` is above 0, so the
        // list is non-null here.
        String title = mStrItems.get(position);
        TextView tv =  (TextView)convertView.findViewById(R.id.imte_text);
        tv.setText(title);
        // Both branches set the icon so recycled views are fully reset.
        if (mNum == position)
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_radio_on, 0);
        else
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_radio_off, 0);

        return convertView;
    }
}
