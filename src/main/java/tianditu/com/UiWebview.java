/*
 * Shows a web page in a stack page with a title bar and a load progress bar. onCreateView finds
 * the views, wires the left button as back and enables JavaScript, setURL loads the page and
 * installs the clients, and the back key walks the page history before falling back to BaseView.
 * setURL needs mWebView from onCreateView.
 */
package tianditu.com;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;

public class UiWebview extends BaseView implements View.OnClickListener
{
	private String mURL = null;
	private WebView mWebView = null;
	private ProgressBar mProgressBar = null;
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public boolean onCreateView(View view)
	{
		super.onCreateView(view);
		((TextView)m_View.findViewById(R.id.text_title)).setText(R.string.detail);

		// 返回按钮
		Button btn = (Button)m_View.findViewById(R.id.btn_left);
		btn.setOnClickListener(this);
		
		((Button)m_View.findViewById(R.id.btn_right)).setVisibility(View.INVISIBLE);
		mProgressBar = (ProgressBar) m_View.findViewById(R.id.web_progressBar);
		mWebView = (WebView) m_View.findViewById(R.id.webview);
		mWebView.requestFocus();
		mWebView.getSettings().setJavaScriptEnabled(true);
		return true;
	}
	
	public void setURL(String url)
	{
		mURL = url;
		mWebView.loadUrl(mURL);
		// Links in the page load in this same WebView; returning true tells WebView the load was
		// handled here.
		mWebView.setWebViewClient(new WebViewClient() {   
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url)  
            {  
                // 重写此方法表明点击网页里面的链接还是在当前的webview里  
                // 跳转  
                view.loadUrl(url);  
                return true;  
            }  
        }); 
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// 设置进度条
				mProgressBar.setProgress(newProgress);
				// The bar is hidden at 100 and shown again when a later load reports lower
				// progress.
				if (newProgress == 100) {
					// 当加载完了，隐藏进度条
					mProgressBar.setVisibility(View.GONE);
				} else {
					if (mProgressBar.getVisibility() == View.GONE) {
						// 如果进度条被隐藏，显示即可
						mProgressBar.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_left:
			{
				// Pops the last view from BaseStack and shows it.
				BaseView view = BaseStack.RemoveLastView();
				BaseStack.SetContentView(view);
			}
			break;
			default:
			break;
		}
	}
	
	// 改写物理按键-返回的逻辑
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = false;
		// With page history, Back goes back one page and other keys return false; with no history
		// every key goes to BaseView.
		if (mWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK)
		{// 表示按返回键
			// 时的操作
			mWebView.goBack(); // 后退
			bRet = true; // 已处理
		}
		else if (!mWebView.canGoBack())
		{
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}
}
