/*
 * Lists the saved favorite POIs so that one can be picked. onCreateView wires the title, the back
 * button and the list, then loads every POI from FavoriteDataFilePoi into a FavoriteAdapter and
 * shows their count. Tapping a row hands the POIStruct to the listener given through
 * setSelectListener. The view itself neither leaves the screen nor changes any data on a tap.
 */
package tianditu.com.UiRoute;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiFavorite.FavoriteAdapter;
import tianditu.com.UserData.Favorite.POI.POIStruct;
import tianditu.com.UserData.FavoriteDataFilePoi;

public class RouteFavoritePoi extends BaseView implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public interface OnFavoritePoiSelectListener {
		public void onFavoritePoiSelectPoi(POIStruct poi);
	}

	/**
	 * May stay null, in which case a tap has no effect.
	 */
	private OnFavoritePoiSelectListener mListener;
	private TextView mTextTips = null;
	private ListView mListView = null;
	private FavoriteAdapter mAdapter = null;

	public RouteFavoritePoi() {
	}

	public void setSelectListener(OnFavoritePoiSelectListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onCreateView(View aView) {
		super.onCreateView(aView);

		TextView titleText = (TextView) m_View.findViewById(R.id.text_title);
		titleText.setText(R.string.main_menu_favorite);

		Button btn = (Button) m_View.findViewById(R.id.btn_left);
		btn.setOnClickListener(this);

		Button btnRight = (Button) m_View.findViewById(R.id.btn_right);
		// INVISIBLE hides the button but keeps its space in the layout.
		btnRight.setVisibility(View.INVISIBLE);

		mTextTips = (TextView) m_View.findViewById(R.id.text_tips);
		mListView = (ListView) m_View.findViewById(R.id.list_favorite);
		mListView.setOnItemClickListener(this);
		mAdapter = new FavoriteAdapter(m_Context, null);
		mListView.setAdapter(mAdapter);

		onLoadData();
		return true;
	}

	/**
	 * Runs once, from onCreateView. The tips text is formatted with the number of POIs read, and
	 * the adapter is given the same list before being told to refresh.
	 */
	private void onLoadData() {
		FavoriteDataFilePoi file = new FavoriteDataFilePoi(m_Context);
		ArrayList<POIStruct> arrPoi = file.readAllPois();
		// 刷新显示信息
		String bt = m_Context.getString(R.string.favorite_tips);
		bt = String.format(Locale.getDefault(), bt, arrPoi.size());
		mTextTips.setText(bt);
		mAdapter.setData(arrPoi);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left : {
				// 返回上一界面
				BaseView view = BaseStack.RemoveLastView();
				BaseStack.SetContentView(view);
			}
				break;
			default :
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View arg1, int pt, long arg3) {
		// The tapped position indexes the adapter's data directly, so getItem(pt) is the chosen
		// POI.
		POIStruct mItem = (POIStruct) mAdapter.getItem(pt);
		if (mListener != null) {
			mListener.onFavoritePoiSelectPoi(mItem);
		}
	}
}
