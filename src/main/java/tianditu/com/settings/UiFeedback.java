/*
 * Feedback form with a content box, a contact box and a submit button. OnBtnSubmit stores a
 * non-empty contact in shared user data and then checks that the content is not blank. It then
 * sends the content and the contact through a Feedback service, whose callback picks the success
 * or failure dialog. OnCreateDialog builds and shows those dialogs, and after a successful send
 * the form closes by popping itself off the view stack. A text watcher keeps a (count/500) label
 * in step with the content box.
 */
package tianditu.com.settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvalio.engine.OtherService.Feedback;

import java.util.Locale;

import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UserData.UserShareData;

public class UiFeedback extends BaseView implements View.OnClickListener
{	
	private final static int DIALOG_FEEDBACK_CONTENT_EMPTY_MESSAGE = 101;
	private final static int DIALOG_FEEDBACK_SUBMIT_SUCCESS_MESSAGE = 102;
    private final static int DIALOG_FEEDBACK_SUBMIT_FAILED_MESSAGE = 103;
	
	/**
	 * Shown as the limit in the counter label.
	 */
	private final int MAX_CONTENT_LEN = 500;
	private EditText mEditContent = null;
	private EditText mEditContact = null;
	private TextView mTextMsgCount = null;
	ProgressDialog mDlgProgress = null;	
	
	public UiFeedback()
	{
    	m_iLayoutID = R.layout.settings_feedback;
    	
    	m_bShowInput = true;
	}
	
	@Override
	public boolean onCreateView(View root)
	{
		super.onCreateView(root);
		
        TextView textTitle = (TextView)m_View.findViewById(R.id.text_title);
        textTitle.setText(R.string.main_menu_feedback);
        
        Button pBtnLeft = (Button)m_View.findViewById(R.id.btn_left);
        pBtnLeft.setText(R.string.back);
        pBtnLeft.setOnClickListener(this);
        
        Button pBtnRight = (Button)m_View.findViewById(R.id.btn_right);
        pBtnRight.setText(R.string.feedback_submit);
        pBtnRight.setOnClickListener(this);
        
        mTextMsgCount = (TextView)m_View.findViewById(R.id.feedback_tv_msgCount);
        // The counter starts at (0/500) before any text is typed.
        mTextMsgCount.setText(String.format(Locale.getDefault(), "(%d/%d)", 0, MAX_CONTENT_LEN));
        
        mEditContent = (EditText)m_View.findViewById(R.id.edit_content);
        mEditContent.addTextChangedListener(new TextWatcher()
        {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable edit) 
			{
				// Counts raw characters, spaces included, while submit trims the text.
				int count = mEditContent.getText().length();
				mTextMsgCount.setText(String.format(Locale.getDefault(), "(%d/%d)", count, MAX_CONTENT_LEN));
			}
        });
        
        mEditContact = (EditText)m_View.findViewById(R.id.edit_contact);
        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener(){
        	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        		 // A null event comes from an IME action such as Done. A hardware Enter submits on
        		 // key up only, and returning true also consumes the key down, so one press sends
        		 // once.
        		 if (event == null) {
        			 OnBtnSubmit();
        	     } else if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
        	    	 OnBtnSubmit();
	        	 }
	        	 return true;
        	}
        };
        // Pre-fills the contact saved by an earlier submit; an empty stored value leaves the field
        // empty.
        String str = UserShareData.GetUserContact();
        if(str.length() != 0)
        {
        	mEditContact.setText(str);
        }
        mEditContact.setOnEditorActionListener(listener);
        return true;
    }
	
	@Override
	public void onClick(View v)
	{
		BaseView pView;
		switch(v.getId())
		{
		case R.id.btn_left:
			 pView = BaseStack.RemoveLastView();
	         BaseStack.SetContentView(pView);
	         break;
		case R.id.btn_right:
			OnBtnSubmit();
			break;
		}
	}
	
	@Override
	public void onFocusChanged(boolean bForce)
	{
		super.onFocusChanged(bForce);
		
		// A forced focus change puts the cursor in the content box so typing starts there.
		if(bForce && mEditContent != null)
		{
			mEditContent.requestFocus();
		}
	}

	@Override
	public Dialog OnCreateDialog(int id)
	{
		// Dialogs the base class builds take precedence; only ids it returns null for reach the
		// cases here.
		Dialog dlg = super.OnCreateDialog(id);
		if(dlg != null)return dlg;
		
		CtrlDialog ctrlDialog = null;
		switch(id)
		{
		// OK returns focus to the content box so the missing text can be typed.
		case DIALOG_FEEDBACK_CONTENT_EMPTY_MESSAGE:
			DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener()
    			{
    				public void onClick(DialogInterface dialog, int id) 
    				{
    					if(mEditContent != null)
    					{
    						mEditContent.requestFocus();
    					}
    			    }
    			};
    		 ctrlDialog = new CtrlDialog(m_Context);
    		 dlg = ctrlDialog;
    		 ctrlDialog.setTitle(R.string.app_name_tips);
    		 ctrlDialog.setMessage(R.string.feedback_content_nokey);
    		 ctrlDialog.setPositiveButton(R.string.ok, listenerOK);
    		 ctrlDialog.show();
			break;
			
		case DIALOG_FEEDBACK_SUBMIT_SUCCESS_MESSAGE:
			listenerOK = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id) 
				{	
					// Hides input and leaves the form after a successful send.
					SetInputVisual(false);
	        	    BaseView pView = BaseStack.RemoveLastView();
			        BaseStack.SetContentView(pView);
			    }
			};
			ctrlDialog = new CtrlDialog(m_Context);
			dlg = ctrlDialog;
			ctrlDialog.setTitle(R.string.app_name_tips);
			ctrlDialog.setMessage(R.string.feedback_submit_success);
			ctrlDialog.setPositiveButton(R.string.ok, listenerOK);
			ctrlDialog.show();
			break;
			
		case DIALOG_FEEDBACK_SUBMIT_FAILED_MESSAGE:
    		ctrlDialog = new CtrlDialog(m_Context);
    		dlg = ctrlDialog;
   		 	ctrlDialog.setTitle(R.string.app_name_tips);
   		 	ctrlDialog.setMessage(R.string.feedback_submit_failed);
   		 	ctrlDialog.setPositiveButton(R.string.ok, null);
   		 	ctrlDialog.show();
			break;
		}
		
		// Each case has already shown its dialog; an unknown id returns null.
		return dlg;
	}
	
	public void OnBtnSubmit()
	{
		// The contact is saved before the content is checked, so it is kept even when an empty
		// content refuses the submit.
		if(mEditContact != null)
		{
			String strTel = mEditContact.getText().toString().trim();
			
			if(strTel.length() != 0)
			{
				UserShareData.SetUserContact(strTel);
			}
		}
		
		if(mEditContent != null)
		{	
			String str = mEditContent.getText().toString().trim();
			if(str.length() == 0)
			{
				OnCreateDialog(DIALOG_FEEDBACK_CONTENT_EMPTY_MESSAGE);
			}
			else
			{    				
				// 初始化意见反馈服务
				Feedback.OnFeedbackListener listener = new Feedback.OnFeedbackListener()
				{
					@Override
					public void onFeedbackResult(int errorCode)
					{
						// Zero means success; any other code shows the failure dialog.
						if(errorCode == 0)
						{
							OnCreateDialog(DIALOG_FEEDBACK_SUBMIT_SUCCESS_MESSAGE);
						}
						else
						{
							OnCreateDialog(DIALOG_FEEDBACK_SUBMIT_FAILED_MESSAGE);
						}
					}					
				};
				Feedback feedService = new Feedback(listener);
				
				// 设置反馈内容
				Feedback.FeadbackContent feedContent = new Feedback.FeadbackContent();
				// Both fields are trimmed before sending.
				feedContent.mContent = mEditContent.getText().toString().trim();
				
		        if(mEditContact != null)
		        {
		        	feedContent.mPhoneNumber = mEditContact.getText().toString().trim();
		        }
				// 提交反馈信息
		        if(!feedService.SendFeadback(feedContent))
				{
		        	OnCreateDialog(DIALOG_FEEDBACK_SUBMIT_FAILED_MESSAGE);
				}
			} 
		}
	}    
    
    /**
     * Pre-fills the content with str followed by the feedback_comma string and puts the cursor
     * after it. For example, "Map" plus a one-character comma leaves the cursor at 4. Does nothing
     * before the view is created.
     */
    public void SetContont(String str)
    {
    	if(mEditContent != null)
    	{
    		str += m_Context.getString(R.string.feedback_comma);
    		mEditContent.setText(str);
    		int pos = str.length(); 
    		mEditContent.setSelection(pos);
    	}
    }
}
