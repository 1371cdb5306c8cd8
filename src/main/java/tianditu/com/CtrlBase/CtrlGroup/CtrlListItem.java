/*
 * Builds one list row from a layout and configures it by a bit-flag mode. `ITEMMODE_TITLESUB`
 * shows the subtitle view, and either `ITEMMODE_CHECK` or `ITEMMODE_RADIO` shows the check image.
 * A click flips the checked state of check and radio items and then reports the item's tag to the
 * listener, which can read `isChecked` to get the new state. The layout passed in must contain
 * `item_title`, `item_title_sub` and `item_check`.
 */
package tianditu.com.CtrlBase.CtrlGroup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tianditu.com.R;

public class CtrlListItem {
	/**
	 * Modes combine by OR; for example, mode 3 (`TITLESUB` | `CHECK`) shows both the subtitle and
	 * a checkbox icon.
	 */
	public static final int ITEMMODE_DEFAULT = 0;
	public static final int ITEMMODE_TITLESUB = 1;
	public static final int ITEMMODE_CHECK = 2;
	public static final int ITEMMODE_RADIO = 4;
	/**
	 * Equals 6; any mode sharing a bit with it is toggled on click.
	 */
	public static final int ITEMMODE_CHECKED_MASK = (ITEMMODE_CHECK | ITEMMODE_RADIO);

	protected static final int ITEMSTYLE_UP = 0;
	protected static final int ITEMSTYLE_MID = 1;
	protected static final int ITEMSTYLE_BOTTOM = 2;

	public interface OnClickItemListener {
		public void onClickItemListener(int tag);
	}

	protected View mView;
	protected int mTag;
	protected int mMode;
	private boolean mChecked;
	private OnClickItemListener mListener;

	/**
	 * The check image is shown or hidden here but given no icon, so it shows whatever the layout
	 * supplies until `setChecked` is called.
	 */
	public CtrlListItem(Context context, int tag, int mode, int layoutID,
			OnClickItemListener listener) {
		mChecked = false;

		this.mTag = tag;
		this.mMode = mode;
		this.mListener = listener;

		mView = View.inflate(context, layoutID, null);

		TextView text = (TextView) mView.findViewById(R.id.item_title_sub);
		if (0 != (mode & ITEMMODE_TITLESUB)) {
			text.setVisibility(View.VISIBLE);
		} else {
			text.setVisibility(View.GONE);
		}

		ImageView image = (ImageView) mView.findViewById(R.id.item_check);
		if (0 != (mode & ITEMMODE_CHECKED_MASK)) {
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}

		View.OnClickListener clicklistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle the check state for check and radio items
				if (0 != (mMode & ITEMMODE_CHECKED_MASK)) {
					// A radio item is toggled too, so clicking a checked radio item unchecks it;
					// nothing here unchecks other items.
					setChecked(!mChecked);
				}
				
				// The listener runs after the state change, so it sees the updated `isChecked`.
				if(mListener != null)
					mListener.onClickItemListener(mTag);
			}
		};

		mView.setOnClickListener(clicklistener);
	}

	public void setEnabled(boolean b) {
		mView.setEnabled(b);
	}

	public void setTitle(int resid) {
		TextView text = (TextView) mView.findViewById(R.id.item_title);
		text.setText(resid);
	}

	public String getTitle() {
		TextView text = (TextView) mView.findViewById(R.id.item_title);
		return text.getText().toString();
	}

	public void setTitle(String title) {
		TextView text = (TextView) mView.findViewById(R.id.item_title);
		text.setText(title);
	}

	public void setTitleSub(int id) {
		TextView text = (TextView) mView.findViewById(R.id.item_title_sub);
		text.setText(id);
	}

	public void setTitleSub(String title) {
		TextView text = (TextView) mView.findViewById(R.id.item_title_sub);
		text.setText(title);
	}

	/**
	 * Forces the image visible even in modes that hid it; a later `setChecked` in check or radio
	 * mode replaces this icon.
	 */
	public void setListSubIcon(int resid) {
		ImageView image = (ImageView) mView.findViewById(R.id.item_check);
		image.setVisibility(View.VISIBLE);
		image.setImageResource(resid);
	}

	/**
	 * The state is stored for every mode, but the icon changes only in check or radio mode, and
	 * `CHECK` takes precedence if both bits are set.
	 */
	public void setChecked(boolean b) {
		mChecked = b;

		ImageView image = (ImageView) mView.findViewById(R.id.item_check);
		if (0 != (mMode & ITEMMODE_CHECK)) {
			if (b)
				image.setImageResource(R.drawable.icon_check_on);
			else
				image.setImageResource(R.drawable.icon_check_off);
		} else if (0 != (mMode & ITEMMODE_RADIO)) {
			if (b)
				image.setImageResource(R.drawable.icon_radio_on);
			else
				image.setImageResource(R.drawable.icon_radio_off);
		}
	}

	public boolean isChecked() {
		return mChecked;
	}
}
