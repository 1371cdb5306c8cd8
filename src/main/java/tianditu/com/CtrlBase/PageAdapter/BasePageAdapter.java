/*
 * Supplies a ViewPager with a caller-built list of page views, adding and removing each one from
 * the pager by its position, and forwards page changes to a BasePageDots row that draws one
 * indicator per page. The list is kept by reference rather than copied, so setItems must run
 * before the pager asks for pages.
 */
package tianditu.com.CtrlBase.PageAdapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 描述：ViewPager的适配器，负责AddView添加视图和显示属性
 */
public class BasePageAdapter extends PagerAdapter
{
	//父视图里包含的子视图队列数组来显示滚动图片
	protected ArrayList<ViewGroup> 	mViewPages = null; 
	protected BasePageDots			mPageDots = new BasePageDots();
	
	//设置显示内容
	public void setItems(ArrayList<ViewGroup> arrItems)
	{
		mViewPages = arrItems;
	}
	
	//创建页面指示点对象
	public void createPageDots(LinearLayout view, int size, BasePageDots.OnDotClickListener listener)
	{
		mPageDots.createDots(view, size, listener);
	}
	
	//响应页面改变，通知点对象相应的变化
	public void onPageDotsSelected(int position)
	{
		mPageDots.onPageSelected(position);
	}

	//获取数据
	public ArrayList<ViewGroup> getItems()
	{
		return mViewPages;
	}
	
	//获取页面数量
	@Override
	public int getCount()
	{
		// No pages are reported until setItems has been given a non-null list.
		return mViewPages == null ? 0 : mViewPages.size();
	}
	
	//判断是否由对象生成界面
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the page view itself as the key object, so an identity
		// comparison is enough here.
		return view == object;
	}
	
	//销毁position位置的界面
	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewPager)container).removeView(mViewPages.get(position));
	}
	
	//初始化position位置的界面
	@Override
	public Object instantiateItem(View container, int position)
	{
		((ViewPager)container).addView(mViewPages.get(position));
		
		return mViewPages.get(position);
	}
	
}
