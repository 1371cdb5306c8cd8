/*
 * First-run guide that shows five full-screen pages in a ViewPager, each an image on its own
 * background colour, above a row of five page dots. onCreateView forces portrait and OnDestroy
 * restores the orientation saved there. The last page's OK button and the Back key are both passed
 * to an OnGuideListener, which is set through setOnNewFunctionListener. Page changes drive the
 * dots: refreshPagedot enables only the current one, and onPageScrolled fades them during a swipe.
 */
package tianditu.com.settings;

import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tianditu.com.CtrlBase.PageAdapter.BasePageAdapter;
import tianditu.com.R;
import tianditu.com.UiBase.BaseView;

public class UiGuide extends BaseView implements View.OnClickListener, ViewPager.OnPageChangeListener{
    private ViewPager mViewPager = null;
	private ArrayList<ViewGroup> mListViews = null;
	/**
	 * One dot per page; its indexes must line up with mListViews.
	 */
	private ImageView[] mImages = null;
	
    private OnGuideListener mListener;
    /**
     * Orientation requested before the guide opened; it is put back in OnDestroy.
     */
    private int mOrientation;
    
    public UiGuide()
    {
    	m_iLayoutID = R.layout.uiguide;
    }
    
    @Override
    public boolean onCreateView(View root)
    {
    	super.onCreateView(root);
    	
     	mListViews = new ArrayList<ViewGroup>();  
    	
    	// The two arrays are read in parallel by index, so they must have the same length.
    	int imageList[] = {R.drawable.app_guide_0, R.drawable.app_guide_1, R.drawable.app_guide_2, R.drawable.app_guide_3, R.drawable.app_guide_last};
    	int colorlist[] = {R.color.frame01_guid, R.color.frame02_guid, R.color.frame03_guid, R.color.frame04_guid, R.color.frame05_guid};
    	
    	int size = imageList.length; 
    	mImages = new ImageView[size]; 
        for(int i = 0; i < size; i++)
        {  
        	ViewGroup item = (ViewGroup)View.inflate(m_Context, R.layout.uiguide_item, null);
        	ImageView image = (ImageView)item.findViewById(R.id.image_guide);
        	image.setImageResource(imageList[i]);
        	FrameLayout layout = (FrameLayout)item.findViewById(R.id.frame_guide);
        	layout.setBackgroundColor(m_Context.getResources().getColor(colorlist[i]));
        	ImageButton btn = (ImageButton)item.findViewById(R.id.btn_ok);
    		// Earlier pages keep the button's space but hide it; only the last page's button gets
    		// the click listener.
    		if(i != size-1){btn.setVisibility(View.INVISIBLE);}
    		else{btn.setOnClickListener(this);}
    		
    		mListViews.add(item);
        }  
        mViewPager = (ViewPager)m_View.findViewById(R.id.function_guidePages);  
        BasePageAdapter awp = new BasePageAdapter();
        awp.setItems(mListViews);
        mViewPager.setAdapter(awp);
        mViewPager.setOnPageChangeListener(this);
        
		mOrientation = m_Main.getRequestedOrientation();
		m_Main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // The dots are wired after mImages is allocated above and before any page event, with page
        // 0 selected.
        initPagedot(root);
        
    	return true;
    }
    
    @Override
    public void OnDestroy()
    {
    	super.OnDestroy();
    	
		m_Main.setRequestedOrientation(mOrientation);
    }
    
    public void setOnNewFunctionListener(OnGuideListener listener)
    {
    	mListener = listener;
    }
    
	@Override
    public void onClick(View v)
    {
    	switch (v.getId()){   
    	case R.id.btn_ok:
    		if(mListener != null)
    		{
    			mListener.onGuideOk();
    		}
    		break;
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back goes to the listener, which decides where it leads.
    	if(keyCode == KeyEvent.KEYCODE_BACK && mListener != null){
    		mListener.onGuideBack();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
       
    @Override
    public void onPageScrollStateChanged(int state)	{}
    
    // Cross-fades the page dots of the two pages involved in the scroll
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2){
    	// On the last page there is no next dot to fade in, and arg0 + 1 would run past the end of
    	// mImages; with five pages, an arg0 of 4 returns here.
    	if(arg0 > mListViews.size() - 2){
    		return;
    	}
    	else{
    		// When swiping forward from the current page, its dot fades as the offset grows while
    		// the next dot is fully opaque; for example, an offset of 0.4 gives an alpha of
    		// 255-102 = 153.
    		if(arg0 == mViewPager.getCurrentItem())
    		{
    			mImages[mViewPager.getCurrentItem()].getBackground().setAlpha((int) (255 - arg1 * 255));
    			mImages[arg0 + 1].getBackground().setAlpha(255);
    		}
    		else
    		{
    			// Otherwise the current page lies right of arg0, and its dot's alpha grows with
    			// the offset, so 0.4 gives 102 while the left page's dot stays opaque.
    			mImages[mViewPager.getCurrentItem()].getBackground().setAlpha((int) (arg1 * 255));
    			mImages[arg0].getBackground().setAlpha(255);
    		}
    	}
    }

    @Override
    public void onPageSelected(int i){
    	refreshPagedot(i);
    }
    
	public void initPagedot(View v){   
	    LinearLayout mLayoutDots = (LinearLayout)v.findViewById(R.id.layout_pagedot);
	    // Exactly five dot views are looked up, matching the five pages built in onCreateView.
	    mImages[0] = (ImageView)mLayoutDots.findViewById(R.id.pagedot_image01); 
	    mImages[1] = (ImageView)mLayoutDots.findViewById(R.id.pagedot_image02);
	    mImages[2] = (ImageView)mLayoutDots.findViewById(R.id.pagedot_image03);
	    mImages[3] = (ImageView)mLayoutDots.findViewById(R.id.pagedot_image04);
	    mImages[4] = (ImageView)mLayoutDots.findViewById(R.id.pagedot_image05);
	    refreshPagedot(0);
	}
	
	public void refreshPagedot(int position){
		// Enables the dot at position and disables the rest, so a position outside 0..4 leaves
		// every dot disabled.
		for(int i = 0; i < mListViews.size(); i++){
			if(i == position){
				mImages[i].setEnabled(true);
			}
			else{
				mImages[i].setEnabled(false);
			}
		}
	}
	
	/**
	 * Callbacks for the guide's Back key and for its final OK button.
	 */
	public interface OnGuideListener{
		void onGuideBack();
		void onGuideOk();
	}
}
