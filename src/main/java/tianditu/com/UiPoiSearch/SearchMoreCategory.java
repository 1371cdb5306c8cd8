/*
 * Screen listing more POI categories in an expandable list, grouped by category group.
 * onCreateView() sets the title and back button and installs an accordion-style group click
 * handler; onLoadData() gives the adapter its groups, and setListener() sets who gets the choice.
 * Tapping a child reports the category name and pops back to the previous screen.
 */
package tianditu.com.UiPoiSearch;

import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvalio.engine.PoiSearch.PoiCategory;

import java.util.ArrayList;

import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiPoiSearch.Adapter.MoreCategoryAdapter;

public class SearchMoreCategory extends BaseView implements
		ExpandableListView.OnChildClickListener {
	ExpandableListView mListView;
	MoreCategoryAdapter mAdapter;
	OnMoreCategoryListener mListener;

	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);
		int resId;

		resId = R.id.text_title;
		TextView textView = (TextView) m_View.findViewById(resId);
		textView.setText(R.string.category_more);

		resId = R.id.btn_left;
		Button btn = (Button) m_View.findViewById(resId);
		btn.setText(R.string.back);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseView preView = BaseStack.RemoveLastView();
				BaseStack.SetContentView(preView);
			}
		});

		resId = R.id.btn_right;
		btn = (Button) m_View.findViewById(resId);
		btn.setVisibility(View.INVISIBLE);

		mListView = (ExpandableListView) view.findViewById(R.id.list_select);
		mAdapter = new MoreCategoryAdapter(m_Context);
		mListView.setAdapter(mAdapter);
		mListView.setOnChildClickListener(this);
		mListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// Keeps at most one group open: every other open group is collapsed before
						// this one toggles. Returning true stops the list's default toggle from
						// undoing it.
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
				});
		return true;
	}

	/**
	 * Replaces the adapter's data and redraws; the adapter must exist, so onCreateView() has to
	 * run first.
	 */
	protected void onLoadData(ArrayList<PoiCategory.CategoryGroup> category) {
		mAdapter.setData(category);
		mAdapter.notifyDataSetChanged();
	}

	protected void setListener(OnMoreCategoryListener listener) {
		mListener = listener;
	}

	/**
	 * Only the chosen item's name is passed on; the listener may be null, in which case the screen
	 * still closes.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		PoiCategory.CategoryItem sec = (PoiCategory.CategoryItem) mAdapter.getChild(groupPosition,
				childPosition);
		if (mListener != null) {
			mListener.onMoreCategorySelect(sec.mStrName);
		}

		BaseView preView = BaseStack.RemoveLastView();
		BaseStack.SetContentView(preView);

		return true;
	}

	public interface OnMoreCategoryListener {
		void onMoreCategorySelect(String name);
	}
}
