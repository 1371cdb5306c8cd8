/*
 * Builds a modal dialog from an inflated alert layout holding a title, a scrollable message area,
 * a swappable content container, and OK/Cancel buttons that stay hidden until configured. The
 * message area and the content container are shown one at a time: setMessage shows the message and
 * hides the container, and setContentView does the reverse, replacing any earlier child. The list,
 * edit-box and progress helpers each build a view and route it through setContentView. A button
 * click calls its stored listener, if any, with which set to 0, and then dismisses the dialog.
 */
package tianditu.com.CtrlBase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import tianditu.com.R;

public class CtrlDialog extends Dialog {

	private Context mContext;
	private View mView;
	private TextView mTitle;
	private ScrollView mScrollView;
	private TextView mTips;
	private ViewGroup mContentView;
	private Button mBtnOk;
	private Button mBtnCancel;
	private DialogInterface.OnClickListener mListenerOk;
	private DialogInterface.OnClickListener mListenerCancel;
	private EditText mEditText;

	public CtrlDialog(Context context) {
        super(context,R.style.tdtAlertDialog); 
        mContext = context;
        onInit();
        // super is called on purpose because this class overrides setContentView(View) to fill its
        // inner container; the unqualified call would try to add the root into its own descendant.
        // mView is only non-null after onInit, so onInit must run first.
        super.setContentView(mView);
    }

	/**
	 * Looks up the layout's parts once and hides both buttons, so a button appears only after
	 * setPositiveButton or setNegativeButton is called. The default texts are replaced by those
	 * calls.
	 */
	private void onInit() {
		mView = View.inflate(mContext, R.layout.alert_dialog, null);

		mTitle = (TextView)mView.findViewById(R.id.alert_title);
		mScrollView = (ScrollView)mView.findViewById(R.id.alert_scrollview);
		mTips = (TextView)mView.findViewById(R.id.alert_message);
		mContentView = (ViewGroup)mView.findViewById(R.id.alert_content);

		mBtnOk = (Button)mView.findViewById(R.id.alert_ok);
		mBtnOk.setVisibility(View.GONE);
		mBtnOk.setText(R.string.ok);
		View.OnClickListener listenerBtnOk = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets this dialog and which 0. dismiss runs after it even when no
				// listener is set, so every click closes the dialog.
				if (mListenerOk != null)
					mListenerOk.onClick(CtrlDialog.this, 0);
				dismiss();
			}
		};
		mBtnOk.setOnClickListener(listenerBtnOk);

		mBtnCancel = (Button)mView.findViewById(R.id.alert_cancel);
		mBtnCancel.setVisibility(View.GONE);
		mBtnCancel.setText(R.string.cancel);
		View.OnClickListener listenerBtnCancel = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListenerCancel != null)
					mListenerCancel.onClick(CtrlDialog.this, 0);
				dismiss();
			}
		};
		mBtnCancel.setOnClickListener(listenerBtnCancel);
	}

    public void setTitle(String title) {
		// This writes to the layout's own title view; the resource overload below resolves the
		// string and ends up here.
		mTitle.setText(title);
	}
    @Override
    public void setTitle(int titleId) {
		setTitle(mContext.getString(titleId));
	}

    /**
     * 设置文本提示
     * @param msg
     */
	public void setMessage(String msg) {
		mTips.setText(msg);
		// Only visibility changes here, so a custom child added earlier stays attached but hidden
		// until setContentView is called again.
		mScrollView.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.GONE);
	}

    /**
     * 设置文本提示
     * @param msgId
     */
	public void setMessage(int msgId) {
		setMessage(mContext.getString(msgId));
	}

    /**
     * 设置OK按钮显示文本及回调
     * @param ok
     * @param l
     */
	public void setPositiveButton(String ok, DialogInterface.OnClickListener l) {
		// The button becomes visible only through this call. A later call replaces the listener,
		// and a null listener makes the click only dismiss.
		mBtnOk.setText(ok);
		mBtnOk.setVisibility(View.VISIBLE);
		mListenerOk = l;
	}

    /**
     * 设置OK按钮显示文本及回调
     * @param okId
     * @param l
     */
	public void setPositiveButton(int okId, DialogInterface.OnClickListener l) {
		setPositiveButton(mContext.getString(okId), l);
	}

    /**
     * 设置Cancel按钮显示文本及回调
     * @param cancel
     * @param l
     */
	public void setNegativeButton(String cancel, DialogInterface.OnClickListener l) {
		mBtnCancel.setText(cancel);
		mBtnCancel.setVisibility(View.VISIBLE);
		mListenerCancel = l;
	}

    /**
     * 设置Cancel按钮显示文本及回调
     * @param cancelId
     * @param l
     */
	public void setNegativeButton(int cancelId, DialogInterface.OnClickListener l) {
		setNegativeButton(mContext.getString(cancelId), l);
	}

    /**
     * 设置显示的contentView
     * @param contentView
     */
	public void setContentView(View contentView) {
		// Default params fill the container's width and wrap the child's height.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
			);
		setContentView(contentView, params);
	}

    /**
     * 设置显示的contentView
     * @param contentView
     * @param params
     */
	public void setContentView(View contentView, ViewGroup.LayoutParams params) {
		// A null view is ignored and leaves whatever is currently shown.
		if (contentView == null)
			return;

		// The container holds at most one custom child, so any previous one is removed before the
		// new one is added.
		if (mContentView.getChildCount() > 0)
			mContentView.removeAllViews();
		mScrollView.setVisibility(View.GONE);
		mContentView.setVisibility(View.VISIBLE);
		
		// findViewById matches a view's own id first, and mContentView carries alert_content, so
		// this returns mContentView itself and the child goes straight into the container.
		ViewGroup content = (ViewGroup)mContentView.findViewById(R.id.alert_content);
		content.addView(contentView, params);
	}

    /**
     * 设置内容为ListView(alert_content_listview)
     * @param listAdapter
     * @param listener
     * @param bDismiss
     */
	public void setContentListAdapter(ListAdapter listAdapter, final AdapterView.OnItemClickListener listener, final boolean bDismiss) {
		// The list is wrapped in its own inflated layout. The item handler forwards to the
		// optional listener, then bDismiss decides whether a selection also closes the dialog.
		View layout = View.inflate(mContext, R.layout.alert_content_listview, null);

		final ListView listView = (ListView)layout.findViewById(R.id.alert_listview);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
				if (listener != null)
					listener.onItemClick(av, view, position, id);
				if (bDismiss)
					dismiss();
			}
		});

		setContentView(layout);
	}

    /**
     * 设置内容为编辑框(alert_content_edit)
     * @param tips
     * @param editString
     */
	public void setContentEdit(String tips, String editString) {
		View layout = View.inflate(mContext, R.layout.alert_content_edit, null);
		TextView textView = (TextView)layout.findViewById(R.id.alert_info);
		textView.setText(tips);
		// A null or empty tips string hides the label entirely instead of leaving a blank line.
		if (tips == null || tips.length() == 0)
			textView.setVisibility(View.GONE);
		else
			textView.setVisibility(View.VISIBLE);
		// The edit box is kept so getEditString can read it later. Each call replaces the earlier
		// reference.
		mEditText = (EditText)layout.findViewById(R.id.alert_edit);
		mEditText.setText(editString);
		// This places the cursor after the text, e.g. "abc" gives selection 3. editString must not
		// be null, since its length is read.
		mEditText.setSelection(editString.length());
		setContentView(layout);
	}
    public String getEditString(){
        // Before any setContentEdit call there is no edit box, so this returns "".
        return mEditText == null ? "" : mEditText.getText().toString();
    }

    /**
     * 设置进度条
     * @param animDrawableID 动画资源ID
     * @param l Cancel回调
     */
    public void setProgressView(int animDrawableID, DialogInterface.OnClickListener l) {
        ImageView imageView = new ImageView(mContext);
        imageView.setBackgroundResource(animDrawableID);
        // The cast requires animDrawableID to name an animation-list drawable; the animation is
        // started from a Runnable posted 10 ms later rather than inline, after the image has been
        // placed in the dialog.
        final AnimationDrawable animation = (AnimationDrawable)imageView.getBackground();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                animation.start();
            }
        }, 10);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        setContentView(imageView, params);

        // Outside touches no longer close the dialog, so the Cancel button and the back key, which
        // triggers onCancel, are the ways out; both call l with which 0 and then dismiss.
        setCanceledOnTouchOutside(false);

        final DialogInterface.OnClickListener listenerCancel = l;
        DialogInterface.OnCancelListener listenerBack = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listenerCancel !=  null)
                    listenerCancel.onClick(dialog, 0);
                dialog.dismiss();
            }
        };
        setNegativeButton(R.string.cancel, l);
        setOnCancelListener(listenerBack);
    }

    /**
     * 默认进度条
     * @param l Cancel回调
     */
	public void setProgressView(DialogInterface.OnClickListener l) {
		setProgressView(R.anim.anim_progress_circle, l);
	}
}
