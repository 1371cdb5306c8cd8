/*
 * Builds a row of clickable indicator images inside a LinearLayout, one per page with the first
 * drawn as focused, and later redraws which one is focused when the page changes. Clicks are
 * passed back to a caller listener together with the dot's index, which is read from the view's
 * tag. createDots must run before onPageSelected, because the dot array stays null until then.
 */
package tianditu.com.CtrlBase.PageAdapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tianditu.com.R;

//ViewPager对应的页面指示点对象
public class BasePageDots 
{
	//回调接口定义
	public interface OnDotClickListener 
	{
		//点击
		public void onClick(View view, int index);	
	}
	
	private ImageView[]	mViewDots = null;
	private OnDotClickListener mListener = null;
	
	//创建页面指示点对象
	public void createDots(LinearLayout view, int size, OnDotClickListener listener)
	{
		// Clears the dots from any earlier call so that calling this again does not stack a second
		// row.
		if(view.getChildCount()>0)
		{
			view.removeAllViews();
		}
		
		mListener = listener;
		View.OnClickListener viewListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(mListener != null)
				{
					// The tag set on each dot is its index, used to find the same view in the
					// array.
					int i = ((Integer)v.getTag()).intValue();
					mListener.onClick(mViewDots[i], i);
				}
			}
		};
		
		mViewDots = new ImageView[size];
		int padding = view.getResources().getDimensionPixelSize(R.dimen.pagedots_padding);
		
		for(int i = 0; i < size; i++)
		{
			ImageView imageView = new ImageView(view.getContext());
			if(i == 0)
			{
				imageView.setImageResource(R.drawable.page_indicator_focused);
			}
			else
			{
				imageView.setImageResource(R.drawable.page_indicator);
			}
			imageView.setOnClickListener(viewListener);
			imageView.setTag(i);
			
			// All four sides share one padding taken from a dimension resource, so the dots are
			// spaced evenly.
			imageView.setPadding(padding, padding, padding, padding);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			view.addView(imageView, params);
			
			mViewDots[i] = imageView;
		}
		
		//设置显示，仅当有多于1个页面时，才进行显示初始化
		if(size<=1)
			view.setVisibility(View.GONE);
		else
			view.setVisibility(View.VISIBLE);
	}
	
	//响应页面改变，通知点对象相应的变化
	public void onPageSelected(int position)
	{
		//通知这些点对象，页面变化
		for(int i = 0; i < mViewDots.length; i++)
		{
			// A position outside the dot range leaves every dot unfocused.
			if(i == position)
			{
				mViewDots[i].setImageResource(R.drawable.page_indicator_focused);
			}
			else
			{
				mViewDots[i].setImageResource(R.drawable.page_indicator);
			}
		}
	}
	
}
