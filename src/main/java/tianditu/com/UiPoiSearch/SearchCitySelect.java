/*
 * Screen for picking a city or district when a search matches several places. After onCreateView()
 * binds the back button and list, setCityList() fills the expandable list from the search
 * statistics and stores the keyword and listener. A tap on a leaf group or on a child pops this
 * screen, reports the chosen district with the keyword, and shows the previous screen again.
 */
package tianditu.com.UiPoiSearch;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvalio.engine.PoiSearch.PoiStatistics;

import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiPoiSearch.Adapter.MoreCityAdapter;

public class SearchCitySelect extends BaseView implements View.OnClickListener,
		ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener {
	private ExpandableListView mListView = null;
	private MoreCityAdapter mAdapter = null;
	private OnSelectLCityistener mListener = null;
	private String mKeyWord= null;

	public interface OnSelectLCityistener {
		void OnSelectCity(PoiStatistics.SearchDistrict city, String keyword);
	}

	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);

		int ResID = R.id.btn_left;
		Button btn = (Button) m_View.findViewById(ResID);
		btn.setText(R.string.back);
		btn.setOnClickListener(this);

		ResID = R.id.btn_right;
		btn = (Button) m_View.findViewById(ResID);
		btn.setVisibility(View.INVISIBLE);

		ResID = R.id.list_select;
		mListView = (ExpandableListView) m_View.findViewById(ResID);

		return true;
	}

	/**
	 * Must be called after onCreateView(), since it uses the list and root view bound there.
	 * Groups of type 0 start expanded.
	 */
	public void setCityList(PoiStatistics results, OnSelectLCityistener listener) {
		int ResID = R.id.text_title;
		TextView tv = (TextView) m_View.findViewById(ResID);
		tv.setText(results.getKeyword());

		mAdapter = new MoreCityAdapter(m_Context, results);
		mListView.setOnChildClickListener(this);
		mListView.setOnGroupClickListener(this);
		mListView.setAdapter(mAdapter);

		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			int types = mAdapter.getGroupType(i);
			if (types == 0) {
				mListView.expandGroup(i);
			}
		}

		mKeyWord= results.getKeyword();
		mListener= listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			BaseView pre = BaseStack.RemoveLastView();
			BaseStack.SetContentView(pre);
			break;

		}
	}

	/**
	 * Always returns true, so the list's own expand handling never runs and this method controls
	 * it.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		PoiStatistics.SearchDistrict pro = (PoiStatistics.SearchDistrict) mAdapter.getGroup(groupPosition);
		// A group whose city code is 0 ignores the tap.
		if (pro.mCityCode == 0)
			return true;

		// Groups with children act as an accordion: all other open groups close, then this one
		// toggles and scrolls into view when opened.
		if (pro.mChild != null && pro.mChild.size() > 0) {
			for (int i = 0; i < mAdapter.getGroupCount(); i++) {
				if (groupPosition != i) {
					if (mListView.isGroupExpanded(i))
						mListView.collapseGroup(i);
				}
			}

			if (mListView.isGroupExpanded(groupPosition)) {
				mListView.collapseGroup(groupPosition);
			} else {
				mListView.expandGroup(groupPosition);
				mListView.setSelectedGroup(groupPosition);

			}
			return true;
		}

		// A group without children is itself the choice: this screen is popped before the listener
		// runs, and the previous screen is shown after.
		if (pro.mChild == null || pro.mChild.size() == 0) {
			BaseView pre = BaseStack.RemoveLastView();
			if (mListener != null) {
				mListener.OnSelectCity(pro, mKeyWord);
			}
			BaseStack.SetContentView(pre);
		}

		return true;
	}

	/**
	 * Unlike a group tap, the listener is told before this screen is popped off the stack.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if (mListener != null) {
			PoiStatistics.SearchDistrict city = (PoiStatistics.SearchDistrict) mAdapter.getChild(
					groupPosition, childPosition);
			mListener.OnSelectCity(city, mKeyWord);
		}
		BaseView pre = BaseStack.RemoveLastView();
		BaseStack.SetContentView(pre);
		return true;
	}
}
