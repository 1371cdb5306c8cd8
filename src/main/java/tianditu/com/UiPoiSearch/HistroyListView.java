/*
 * Keeps a list view of past search inputs in step with a history table stored through UserDataMan.
 * The constructor attaches an adapter (given or new) and loads the table at once.
 * updateHistoryList() and saveHistory() read and write the table, while setKeyword() passes the
 * current keyword to the adapter. Each database access opens the history store if it is closed,
 * does one operation, then closes it again.
 */
package tianditu.com.UiPoiSearch;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.R;
import tianditu.com.UiPoiSearch.Adapter.HistroyAdapter;
import tianditu.com.UserData.UserDataMan;

public class HistroyListView {
	/**
	 * Replaced in the constructor by the table name passed in, so the default only matters until
	 * then.
	 */
	private String TABLE_NAME= "histroyInput";
	private Context mContext;

	private HistroyAdapter mAdapter = null;
	private ListView mListView;

	/**
	 * Kept so the adapter can be given the keyword again after its history is cleared or reloaded.
	 */
	private String mKeyword = null;

	public HistroyListView(Context context, ListView lisView,
			HistroyAdapter adapter, String tableName, AbsListView.OnScrollListener listener) {
		mContext = context;
		mListView = lisView;
		TABLE_NAME = tableName;

		if (adapter != null) {
			mAdapter = adapter;
		} else {
			mAdapter = new HistroyAdapter(context);
		}
		lisView.setAdapter(mAdapter);
		lisView.setOnScrollListener(listener);
		updateHistoryList();
	}

	public ListView getListView() {
		return mListView;
	}

	public void setKeyword(String keyword) {
		mKeyword = keyword;
		mAdapter.setKeyword(keyword);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Nothing is deleted until the user confirms in the dialog; cancelling does nothing.
	 */
	public void onClearHistroy() {
		DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (!UserDataMan.IsOpenHistroyInputDB()) {
					UserDataMan.CreateHistroyInputDB(mContext, TABLE_NAME);
				}
				// The table is dropped, the adapter's copy is emptied and the keyword is
				// reapplied, so the list shows no history afterwards.
				UserDataMan.DropHistroyInputDB(TABLE_NAME);
				UserDataMan.CloseHistroyInputDB();

				mAdapter.clearHistroy();

				mAdapter.setKeyword(mKeyword);
				mAdapter.notifyDataSetChanged();

			}
		};

		CtrlDialog dlg = new CtrlDialog(mContext);
		dlg.setTitle(R.string.app_name_tips);
		dlg.setMessage(R.string.search_history_delete_tips);
		dlg.setPositiveButton(R.string.ok, listenerOK);
		dlg.setNegativeButton(R.string.cancel, null);
		dlg.show();
	}

	/**
	 * Clears the adapter first so a reload never keeps older rows, then fills it from the table
	 * and reapplies the keyword.
	 */
	public void updateHistoryList() {
		mAdapter.clearHistroy();

		ArrayList<String> arrHistory = new ArrayList<String>();
		if (!UserDataMan.IsOpenHistroyInputDB()) {
			UserDataMan.CreateHistroyInputDB(mContext, TABLE_NAME);
		}
		UserDataMan.QueryHistroyIntpuDB(arrHistory, true, 30, TABLE_NAME);
		UserDataMan.CloseHistroyInputDB();

		mAdapter.setHistroy(arrHistory);
		mAdapter.setKeyword(mKeyword);

		mAdapter.notifyDataSetChanged();

		
	}

	/**
	 * Null, empty and placeholder names such as the own-location label are not saved.
	 */
	public void saveHistory(String name) {
		if (name == null || name.length() == 0)
			return;
		String histroy = name.trim();
		if (histroy.equals(mContext.getString(R.string.MyLocation))
				|| histroy.equals(mContext.getString(R.string.route_choose_poi)))
			return;

		// 去掉名称末尾出现在排除列表中的字样
		String strReject = mContext
				.getString(R.string.search_history_reject_list);
		// Each suffix from the semicolon list is checked in order and removed only when it ends
		// the name, for example "Parkx" with part "x" gives lastIndexOf 4, and 4 + 1 equals the
		// length 5, so the name becomes "Park".
		String[] parts = strReject.split(";");

		if (parts != null) {
			final int count = parts.length;
			for (int i = 0; i < count; ++i) {
				int pos = histroy.lastIndexOf(parts[i]);
				if (pos != -1 && parts[i].length() + pos == histroy.length()) {
					histroy = histroy.substring(0, pos);
				}
			}
		}

		// Duplicates are checked against the adapter's list, not the table, so an entry already in
		// the list is not inserted again.
		ArrayList<String> arrHistory = mAdapter.getHistroy();

		for (String item : arrHistory) {
			if (item.equals(histroy))
				return;
		}

		if (!UserDataMan.IsOpenHistroyInputDB()) {
			UserDataMan.CreateHistroyInputDB(mContext, TABLE_NAME);
		}
		UserDataMan.InsetHistroyInputDB(histroy, TABLE_NAME);
		UserDataMan.CloseHistroyInputDB();
		// The new entry is appended to the list returned by the adapter after it is written to the
		// table.
		arrHistory.add(histroy);
	}
}
