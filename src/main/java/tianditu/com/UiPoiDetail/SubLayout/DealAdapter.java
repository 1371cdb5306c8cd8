/*
 * List adapter for deal rows, each showing current and struck-through original price, title, buyer
 * count, deadline and a picture. The caller supplies rows through setDealItems and a listener that
 * returns each row's bitmap by URL. When the listener has no bitmap, the row shows a placeholder
 * image.
 */
package tianditu.com.UiPoiDetail.SubLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import tianditu.com.Engine.dianping.DianPingDealInfo;
import tianditu.com.R;

public class DealAdapter extends BaseAdapter
{
	/**
	 * Called once per bound row, on the thread that builds the view, so it must return a ready
	 * bitmap or null.
	 */
	public interface OnDealAdapterListener {
		Bitmap onGetDealBitmap(String url);					 	// 获取团购图片		
	}
	
    private Context  			m_Context = null;					// 上下文
    /**
     * Kept as the caller's list; getCount reports 0 while it is null, so a list view asks for no
     * rows.
     */
    public ArrayList<DianPingDealInfo> mDealsInfo = null;
    private OnDealAdapterListener mListener = null;
    
    /**
     * 构造函数
     */
    public DealAdapter(Context context, OnDealAdapterListener l ) 
    { 
    	m_Context = context;
    	mListener = l;
    }
	
    /**
     * 设置团购数据源
     */
    public void setDealItems(ArrayList<DianPingDealInfo> arrItems )
    {
    	mDealsInfo = arrItems;
    }
    
	@Override
	public int getCount() 
	{
		return ((mDealsInfo != null) ? mDealsInfo.size() : 0 );
	}

	@Override
	public Object getItem(int position) 
	{
		return ((mDealsInfo != null) ? mDealsInfo.get ( position ) : null );
	}

	@Override
	public long getItemId(int position) 
	{
		// The position doubles as the id, so ids move when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) 
	{
		DianPingDealInfo item = mDealsInfo.get( position );
    	if (v == null) 
    	{ 
    		// The strike-through flag is set only when the row is first inflated, because recycled
    		// rows keep their paint flags.
    		v = View.inflate ( m_Context, R.layout.dianping_deal_item, null);  
    		
    		TextView tvPrice = (TextView)v.findViewById(R.id.deal_item_preprice);
    	    tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); 	    
        } 
    	
    	String strUnit = m_Context.getString(R.string.price_unit);
    	// 现价
		TextView tvPrice = (TextView)v.findViewById(R.id.deal_item_price);	
		// Float.toString gives "12.5" for 12.5f and "10.0" for 10f, after the price unit string.
		tvPrice.setText(strUnit + Float.toString(item.m_fcurrentPrice));
		
		// 原价
		tvPrice = (TextView)v.findViewById(R.id.deal_item_preprice);	
		tvPrice.setText(strUnit + Float.toString(item.m_flistPrice));
		
		// 标题
		TextView tv = (TextView)v.findViewById(R.id.item_name_stand);
		tv.setText(item.m_strTitle);
		
		// 购买人数
		tv = (TextView)v.findViewById(R.id.deal_item_persons);
		String strPurchased = m_Context.getString(R.string.search_dianping_purchasecount);
		// The resource string is a format pattern that takes the purchase count as its argument.
		String strText = String.format(Locale.getDefault(), strPurchased, item.m_ipurchaseCount);
		tv.setText(strText);
		
		// 抢购截至日期
		tv = (TextView)v.findViewById(R.id.deal_item_deadline);
		tv.setText(item.m_strPurchaseDeadline);
		
		ImageView iv = (ImageView)v.findViewById(R.id.item_image);
		
		Bitmap bmp = null;
		if (mListener != null) {
			bmp = mListener.onGetDealBitmap ( item.m_strSImageUrl );
		}
		
		if ( bmp != null ) {
			iv.setImageBitmap( bmp );
		}
		else {
			// Also resets a recycled row whose earlier item had a picture.
			iv.setImageResource( R.drawable.dianping_photo_back );
		}
		 		
		return v;
	}
	
}
