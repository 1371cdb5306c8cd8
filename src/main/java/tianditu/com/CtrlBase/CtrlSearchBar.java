/*
 * Connects an inflated search bar's edit box, clear button and progress bar to two optional
 * listeners. Each text change toggles the clear button and reports the trimmed keyword with a flag
 * saying whether the user typed it or setKeyword set it. An Enter key release reports the trimmed
 * keyword as a search. Taps on the edit box and the clear button go first to the click listener,
 * which can stop the clear action by returning true.
 */
package tianditu.com.CtrlBase;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import tianditu.com.R;

public class CtrlSearchBar implements View.OnClickListener, View.OnKeyListener, TextWatcher {
	private OnCtrlSearchBarListener mListener;
	/**
	 * False only while setKeyword is running setText, so onTextChanged reports programmatic
	 * changes as not user input.
	 */
	private boolean mInuptStatus = true;
	private EditText mEdit;
	private ImageView mBtnClear;
	private ProgressBar mProgressBar;
    private OnCtrlSearchBarClickListener mClickListener;

	public CtrlSearchBar(View view, OnCtrlSearchBarListener l, OnCtrlSearchBarClickListener cl) {
		mListener = l;
        mClickListener = cl;
		
		mEdit = (EditText)view.findViewById(R.id.searchbar_edit);
		mEdit.setOnKeyListener(this);

		mEdit.addTextChangedListener(this);

        View.OnTouchListener listenerEdit = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mClickListener != null && event.getAction() == MotionEvent.ACTION_UP)
                    mClickListener.OnCtrlSearchBarClick(v);
                // Returns false so the edit box still handles the touch itself, including focus
                // and cursor placement.
                return false;
            }
        };
        mEdit.setOnTouchListener(listenerEdit);

		mProgressBar = (ProgressBar)view.findViewById(R.id.searchbar_progress);
		mProgressBar.setVisibility(View.GONE);

		mBtnClear = (ImageView)view.findViewById(R.id.searchbar_clear);
		mBtnClear.setOnClickListener(this);
	}
    public void setHit(String keyword){
        mEdit.setHint(keyword);
    }
    public void setInputType(int inputType){
        mEdit.setInputType(inputType);
    }
    public void setCursorVisible(boolean visible){
        mEdit.setCursorVisible(visible);
    }
	public String getKeyword() {
		String keyword = mEdit.getText().toString();
		// Callers always get the text without surrounding spaces.
		keyword = keyword.trim();
		return keyword;
	}

	public void setKeyword(String keyword) {
		// null becomes "" and the text is trimmed, so "  abc " is shown as "abc" with the cursor
		// at 3.
		keyword = keyword == null ? "" : keyword.trim();
		mInuptStatus = false;
		mEdit.setText(keyword);
		mEdit.setSelection(keyword.length());
		mInuptStatus = true;
	}

	public void setProgressBarVisibility(boolean b) {
		// Hiding uses INVISIBLE, which keeps the layout space, though the constructor starts the
		// bar as GONE.
		if (b)
			mProgressBar.setVisibility(View.VISIBLE);
		else
			mProgressBar.setVisibility(View.INVISIBLE);
	}

	public void setSearchIconVisibility(boolean b) {
		// 0 means no drawable, so false removes the left icon.
		int icon = 0;
		if (b)
			icon = R.drawable.icon_search;
		mEdit.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
	}

    public void requestFocus() {
        mEdit.requestFocus();
    }

	@Override
	public void onClick(View v) {
        if (mClickListener != null) {
            // A true return consumes the click and skips the built-in clear action.
            if (mClickListener.OnCtrlSearchBarClick(v))
                return;
        }
		switch (v.getId()) {
		case R.id.searchbar_clear:
			setKeyword("");
			break;
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean bResult = true;
		// Only Enter's key-up is consumed. Enter's key-down and all other keys return false and
		// get the edit box's default handling.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			if (mListener != null) {
				String keyword = mEdit.getText().toString().trim();
				mListener.onCtrlSearchBarSearch(keyword);
			}
		} else {
			bResult = false;
		}
		return bResult;
	}

	// TextWatcher
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String keyword = s.toString();
		String keywordTrim = keyword.trim();
		// The clear button follows the untrimmed length, so "  " shows it while the listener
		// receives "".
		if (keyword.length() > 0)
			mBtnClear.setVisibility(View.VISIBLE);
		else
			mBtnClear.setVisibility(View.GONE);
		if (mListener != null)
			mListener.onCtrlSearchBarKeywordChange(keywordTrim, mInuptStatus);
	}
	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Returns true only when every char is 256 or above, so "你好" gives true and "a你" false; an
	 * empty string also gives true.
	 */
	public boolean isChineseString(String str) {
		for (int i = 0, len = str.length(); i < len; ++i) {
			if (str.charAt(i) < 256)
				return false;
		}
		return true;
	}

	public interface OnCtrlSearchBarListener {
		/**
		 * 键盘发生变更后变更监听 查询条件关键字
		 */
		void onCtrlSearchBarKeywordChange(String keyword, boolean bUserInput);

		/**
		 * 点击确定按钮监听 查询条件关键字
		 */
		void onCtrlSearchBarSearch(String keyword);
	}

    /**
     * 按钮单击事件监听
     */
    public interface OnCtrlSearchBarClickListener {
        /**
         * Return true to consume the click. The edit-box touch path ignores the result.
         */
        boolean OnCtrlSearchBarClick(View v);
    }
}
