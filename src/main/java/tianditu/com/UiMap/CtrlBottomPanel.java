/*
 * Wraps the bottom information panel of a map screen: it looks up the title lines, the
 * previous/next section and the row of three icon buttons once, then exposes setters for them. The
 * constructor hides the section and every button. Each button setter reveals its own control plus
 * its container, so only the controls a caller configures appear.
 */
package tianditu.com.UiMap;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tianditu.com.CtrlBase.CtrlTextIcon;
import tianditu.com.R;

public class CtrlBottomPanel {
	/**
	 * Root panel view; its context resolves the string resource ids used by the button setters.
	 */
	private View mPanel = null;
	private TextView titleTextView = null;
	private TextView subTitleTextView = null;
	private LinearLayout layoutSection = null;
	private TextView preBtn = null;
	private TextView nextBtn = null;
	private LinearLayout layoutBtns = null;
	private CtrlTextIcon leftBtn = null;
	private CtrlTextIcon midBtn = null;
	private CtrlTextIcon rightBtn = null;
	
	public CtrlBottomPanel(View view, Context context) {
		mPanel = view;
		
		titleTextView = (TextView)view.findViewById(R.id.panel_title);
		subTitleTextView = (TextView)view.findViewById(R.id.panel_title_sub);
		
		layoutSection = (LinearLayout)view.findViewById(R.id.layout_section);
		preBtn = (TextView)view.findViewById(R.id.btn_pre);
		nextBtn = (TextView)view.findViewById(R.id.btn_next);
		// Stays hidden until setPreBtn or setNextBtn is called.
		layoutSection.setVisibility(View.GONE);
		
		layoutBtns = (LinearLayout)view.findViewById(R.id.panel_btns); 
		leftBtn = (CtrlTextIcon)view.findViewById(R.id.panel_btn_left);
		midBtn = (CtrlTextIcon)view.findViewById(R.id.panel_btn_mid);
		rightBtn = (CtrlTextIcon)view.findViewById(R.id.panel_btn_right);
		// The bar and all three buttons start hidden; one button setter shows the bar but leaves
		// the other two hidden.
		layoutBtns.setVisibility(View.GONE);
		leftBtn.setVisibility(View.GONE);
		midBtn.setVisibility(View.GONE);
		rightBtn.setVisibility(View.GONE);
	}
	
	public void setPanelOnClickListener(View.OnClickListener l){
		mPanel.setOnClickListener(l);
	}
	
	public void setTitle(String title){
		titleTextView.setText(title);
	}
	
	public void setTitleRightDrwable(String title, int drwableId){
		titleTextView.setText(title);
		// Right-side drawable only; an id of 0 removes any icon there.
		titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drwableId, 0);
	}
	
	public void setTitleRightDrwable(int drwableId){
		titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drwableId, 0);
	}
	
	public void setTitleMaxLines(int iLine){
		// Any count of 1 or less, including 0 or a negative number, gives a single line; e.g. 3
		// lets the title wrap up to three lines.
		if (iLine > 1) {
			titleTextView.setSingleLine(false);
			titleTextView.setMaxLines(iLine);
		}else{
			titleTextView.setSingleLine(true);
		}
	}
	
	public void setSubtitle(String subTitle){
		// A null or empty subtitle collapses the line with GONE so the panel shrinks.
		if (subTitle == null || subTitle.length() == 0) {
			subTitleTextView.setVisibility(View.GONE);
		}else{
			subTitleTextView.setVisibility(View.VISIBLE);
		}
		subTitleTextView.setText(subTitle);
	}
	
	public void setSubtitleSpan(Spanned spannable){
		// Spanned text always shows the line, even when it is empty.
		subTitleTextView.setVisibility(View.VISIBLE);
		subTitleTextView.setText(spannable);
	}
	
	public void setSubMaxLines(int iLine){
		if (iLine > 1) {
			subTitleTextView.setSingleLine(false);
			subTitleTextView.setMaxLines(iLine);
		}else{
			subTitleTextView.setSingleLine(true);
		}
	}
	
	public void setPreBtn(View.OnClickListener l){
		// Shown here because the constructor hid the section.
		layoutSection.setVisibility(View.VISIBLE);
		preBtn.setVisibility(View.VISIBLE);
		preBtn.setOnClickListener(l);
	}
	
	public void setNextBtn(View.OnClickListener l){
		layoutSection.setVisibility(View.VISIBLE);
		nextBtn.setVisibility(View.VISIBLE);
		nextBtn.setOnClickListener(l);
	}
	
	public void setPreImgEnable(boolean enabled){
		preBtn.setEnabled(enabled);
	}
	
	public void setNextImgEnable(boolean enabled){
		nextBtn.setEnabled(enabled);
	}

	/**
	 * INVISIBLE keeps the buttons' space in the layout, unlike GONE, so the section keeps its
	 * width.
	 */
	public void setBtnVisible(boolean bVisible) {
		if (bVisible) {
			preBtn.setVisibility(View.VISIBLE);
			nextBtn.setVisibility(View.VISIBLE);
		}
		else {
			preBtn.setVisibility(View.INVISIBLE);
			nextBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setLeftBtn(String string, int drawbleId, View.OnClickListener l){
		layoutBtns.setVisibility(View.VISIBLE);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(string);
		// An id of 0 clears the left icon; the listener replaces any earlier one.
		leftBtn.setCompoundDrawablesWithIntrinsicBounds(drawbleId, 0, 0, 0);
		leftBtn.setOnClickListener(l);
	}
	
	public void setLeftBtn(int stringid, int drawbleId, View.OnClickListener l){
		// Resolves the string through the panel's context and delegates.
		setLeftBtn(mPanel.getContext().getString(stringid), drawbleId, l);
	}
	
	public void setMidBtn(String string, int drawbleId, View.OnClickListener l){
		layoutBtns.setVisibility(View.VISIBLE);
		midBtn.setVisibility(View.VISIBLE);
		midBtn.setText(string);
		// Unlike the left and right buttons, an id of 0 leaves the current icon unchanged instead
		// of clearing it.
		if (drawbleId != 0) {
			midBtn.setCompoundDrawablesWithIntrinsicBounds(drawbleId, 0, 0, 0);
		}
		midBtn.setOnClickListener(l);
	}
	
	public void setMidBtn(int stringid, int drawbleId, View.OnClickListener l){
		setMidBtn(mPanel.getContext().getString(stringid), drawbleId, l);
	}
	
	public void setRightBtn(String string, int drawbleId, View.OnClickListener l){
		layoutBtns.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(string);
		rightBtn.setCompoundDrawablesWithIntrinsicBounds(drawbleId, 0, 0, 0);
		rightBtn.setOnClickListener(l);
	}
	
	public void setRightBtn(int stringid, int drawbleId, View.OnClickListener l){
		setRightBtn(mPanel.getContext().getString(stringid), drawbleId, l);
	}
	
	/**
	 * Lets callers hide the bar again, since the button setters only ever show it.
	 */
	public void setLayoutBtnsVisibility(int visibility) {
		layoutBtns.setVisibility(visibility);
	}
	public void setVisibility(int visibility){
		mPanel.setVisibility(visibility);
	}
}
