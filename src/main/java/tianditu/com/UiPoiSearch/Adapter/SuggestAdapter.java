/*
 * Lists suggestion items ahead of the rows from the inherited history adapter. Positions below the
 * suggestion count map to suggestions. Later positions are shifted down by that count and resolved
 * through the inherited getData and getView. setData swaps in a new list and keyword and then
 * refreshes the list. Row type 2 marks a suggestion, 1 the last row, and 0 the other history rows.
 */
package tianditu.com.UiPoiSearch.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalio.engine.PoiSearch.PoiSuggest;

import java.util.ArrayList;

import tianditu.com.R;

public class SuggestAdapter extends HistroyAdapter {

    public static final int ITEM_TYPE_SUGGEST = 2;

    private ArrayList<PoiSuggest.PoiSuggestItem> mSuggests = null;

    public SuggestAdapter(Context context) {
        super(context);

        // Starts empty so getCount and getItemViewType work before setData is called.
        mSuggests = new ArrayList<PoiSuggest.PoiSuggestItem>();
    }

    public void setData(ArrayList<PoiSuggest.PoiSuggestItem> arr, String keyword) {
        mSuggests = arr;
        mKey = keyword;
        setKeyword(keyword);

        notifyDataSetChanged();
    }

    private int getSuggestSize() {
        // A null list passed to setData counts as zero suggestions, leaving only the history rows.
        return (mSuggests != null) ? mSuggests.size() : 0;
    }

    @Override
    public int getCount() {
        int size = getSuggestSize();
        size += getDataCount();

        return size;
    }

    @Override
    public Object getItem(int position) {
        Object data = null;
        int count = getSuggestSize();

        if (position < count) {
            data = mSuggests.get(position);
        } else {
            // Example: with 3 suggestions, position 5 reads history entry 2.
            data = getData(position - count);
        }
        return data;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        int type = getItemViewType(position);
        if (type != ITEM_TYPE_SUGGEST) {
            int count = getSuggestSize();
            String text = getData(position - count);
            // Both the data index and the position handed to the parent are shifted, so the parent
            // sees history-relative positions.
            view = super.getView(position - count, type, text, convertView, parent);
        } else {
            if (view == null) {
                view = View.inflate(mContext, R.layout.ctrllist_item_poi, null);
                TextView tv = (TextView) view.findViewById(R.id.item_name_stand);
                tv.setSingleLine();

                tv = (TextView) view.findViewById(R.id.item_name_sub);
                tv.setSingleLine();

                ImageView iv = (ImageView) view.findViewById(R.id.item_image);
                iv.setImageResource(R.drawable.icon_search);
                
                iv = (ImageView) view.findViewById(R.id.item_image_sub);
                iv.setVisibility(View.GONE);
            }

            TextView tv = (TextView) view.findViewById(R.id.item_name_stand);
            String text = mSuggests.get(position).mName;
            setText(tv, text);

            tv = (TextView) view.findViewById(R.id.item_name_sub);
            // The address line is hidden for suggestions with an empty address, and shown again
            // when a recycled view gets one that has an address.
            if (mSuggests.get(position).mAddress.length() > 0) {
                text = mSuggests.get(position).mAddress;
                tv.setText(text);
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        int size = getCount();
        int type = ITEM_TYPE_SUGGEST;

        // This check comes first so that, when there is no history, the last suggestion is not
        // taken for the final history row.
        if (position < getSuggestSize()) { // suggest
            type = ITEM_TYPE_SUGGEST;
        } else if (position == size - 1) { // 清除历史记录
            type = 1;
        } else { // history
            type = 0;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

}
