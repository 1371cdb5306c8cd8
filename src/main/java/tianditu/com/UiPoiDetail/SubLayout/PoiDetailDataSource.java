/*
 * Opens the business page in a web view when the data-source button is clicked. The URL comes from
 * the last update, which hides the section and clears the URL when there is no business.
 */
package tianditu.com.UiPoiDetail.SubLayout;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import tianditu.com.Engine.dianping.DianPingStruct;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiWebview;

public class PoiDetailDataSource implements View.OnClickListener
{
    /**
     * Holds the business URL from the last update; null after an update with no business.
     */
    String mURL = null;
    
	public PoiDetailDataSource(View contentView)
    {
		ImageButton button = (ImageButton)contentView.findViewById( R.id.dianping_datasource );
		button.setOnClickListener( this );
    }

	//响应事件
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.dianping_datasource:
			UiWebview webview = (UiWebview)BaseStack.CreateViewAndAddView(UiWebview.class, R.layout.external_web);
			webview.setURL(mURL);
			BaseStack.SetContentView( webview );
			break;
		default:break;
		}
	}
	
	public void update(DianPingStruct dianping, View contentView)
    {
		LinearLayout layout = (LinearLayout)contentView.findViewById( R.id.layout_datamore );
		
		//没数据显示
		if (dianping == null)
		{
			mURL = null;
			layout.setVisibility(View.GONE);
			return ;
		}
		
		mURL = dianping.m_businessUrl;
		layout.setVisibility(View.VISIBLE);
    }
}
