/*
 * Fills the Dianping business block: photo, star rating, average price, three graded scores and a
 * group-buy button. The constructor sets up an ImageDownload in an images folder on the SD card.
 * update takes a bitmap from it when available, and onGetImageUrl later replaces the photo only if
 * its URL still matches the current business, so late downloads for an older business are ignored.
 * A photo click opens a full image view. A group-buy click opens the single deal's page, or, for
 * several deals, shows the deal list when deal details are present and otherwise asks the listener
 * to search for them.
 */
package tianditu.com.UiPoiDetail.SubLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;

import java.util.Locale;

import tianditu.com.Engine.ImageDownload;
import tianditu.com.Engine.dianping.DianPingStruct;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiImageView;
import tianditu.com.UiPoiDetail.SearchPoiDealList;
import tianditu.com.UiWebview;

public class PoiDetailBusinessInfo implements View.OnClickListener,ImageDownload.OnGetImageUrlListener {

	public interface OnBusinessInfoListener {
		void onBusinessInfoSearchDeal(View view,DianPingStruct businessInfo);		//团购查询
	}
	
	private static final String CATEGORY_CODE_HOTEL = "08";			//酒店住宿
	private static final String CATEGORY_CODE_CATERING = "01";		//餐饮美食
	
	private ImageView mImagePhoto = null;				//图片
	private Button mImgGroup = null;					//团购
	private DianPingStruct mBusinessInfo = null;		//大众点评业务信息
	private OnBusinessInfoListener mListener = null;
	private ImageDownload mDownLoad = null;				//图片下载
	
	public PoiDetailBusinessInfo(View contentView) {
		mImagePhoto = (ImageView) contentView.findViewById(R.id.item_photo);
		mImagePhoto.setOnClickListener(this);
		
		mImgGroup = (Button) contentView.findViewById(R.id.item_group);
		mImgGroup.setOnClickListener(this);
		
		if (mDownLoad == null)
		{
			String strFolderPath = UtilsFolder.getSDCardPath(contentView.getContext());
			// Downloaded images go under tianditu/images inside the SD card path, and the folder
			// is created before ImageDownload uses it.
			strFolderPath = strFolderPath + "/tianditu/images/";
			UtilsFile.createFolder( strFolderPath );	
			mDownLoad = new ImageDownload( strFolderPath, this );
		}
	}
	
	//设置业务监听
	public void setBusinessInfoListener(OnBusinessInfoListener listener)
	{
		mListener = listener;
	}
	
	//执行按钮点击
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.item_photo:
			// With no photo URL there is nothing to enlarge, so the click is ignored.
			if (mBusinessInfo == null || mBusinessInfo.m_photoUrl == null || mBusinessInfo.m_photoUrl.length() == 0)
			{
				break;
			}
			UiImageView photoview = (UiImageView)BaseStack.CreateViewAndAddView(UiImageView.class, R.layout.dianping_photo);
			photoview.setPhotoURL(mBusinessInfo.m_photoUrl);
			BaseStack.SetContentView( photoview );
			break;
		case R.id.item_group:
			{
				int countGroup = mBusinessInfo.getDealSize();			//团购个数
				// One deal opens its URL straight in a web view; zero deals does nothing.
				if (countGroup == 1)
				{
					String strUrl = mBusinessInfo.getDeal(0).m_URL;
					UiWebview webview = (UiWebview)BaseStack.CreateViewAndAddView(UiWebview.class, R.layout.external_web);
					webview.setURL(strUrl);
					BaseStack.SetContentView( webview );					
				}
				else if (countGroup > 1)
				{
					// No deal details loaded yet, so the listener fetches them; otherwise the
					// loaded list is shown.
					if (mBusinessInfo.getDealInfoSize() == 0)
					{
						if (mListener != null)
						{
							mListener.onBusinessInfoSearchDeal(v, mBusinessInfo);
						}
					}
					else
					{
						onLoadDealInfo(v.getContext(), mBusinessInfo);
					}
				}
			}
			break;
		default:
			break;
		}	
	}
	
	//更新大众点评业务信息
	public void update(DianPingStruct business, String categoryCode, View contentView) {
		// Stored before the checks below, so clicks and image callbacks refer to this business
		// even when the block ends up hidden.
		mBusinessInfo = business;			
		
		LinearLayout dianpingBusinessInfo = (LinearLayout)contentView.findViewById(R.id.dianping_business_info);		
		if (dianpingBusinessInfo == null)
		{
			return ;
		}
		
		if (business == null)		//没有大众点评业务显示
		{
			dianpingBusinessInfo.setVisibility(View.GONE);
			return ;
		}
		
		dianpingBusinessInfo.setVisibility(View.VISIBLE);
		
		//更新图片
		Bitmap icon = mDownLoad.getBitmap( mBusinessInfo.m_smallPhotoUrl );
		if (icon != null)
		{
			mImagePhoto.setImageBitmap( icon );
		}
		else
		{
			mImagePhoto.setImageResource( R.drawable.dianping_nophoto );
		}		
		Context context = contentView.getContext();
		
		ViewGroup controlStart = (ViewGroup)dianpingBusinessInfo.findViewById(R.id.ctrlicon_start);
		CtrlIconStars.setIconStars(controlStart, business.m_avgRating);		
		
		//更新平均价格
		TextView textView = (TextView)dianpingBusinessInfo.findViewById(R.id.item_price);
		String strPrice;
		// A zero or negative average price shows "-" instead of a price.
		if (business.m_avgPrice <= 0)
		{
			strPrice = "-";
		}
		else
		{
			strPrice = context.getString(R.string.price_unit) + String.valueOf(business.m_avgPrice);
		}
		textView.setText(strPrice);
		
		//更新评分可见和评分
		View gradeView = contentView.findViewById(R.id.layout_grade);
		TextView gradeText = (TextView)dianpingBusinessInfo.findViewById(R.id.item_grade);
		String strText ;
		// The grade line appears only when at least one of the three grades is above 0.
		if (business.m_productGrade > 0 || business.m_decorationGrade > 0 || business.m_serviceGrade > 0)
		{
			String[] strArrayGrade = new String[3];
			if (categoryCode != null && ! categoryCode.equals(""))
			{
				// The first two characters of the category code pick the first label: "01" gives
				// taste, "08" gives room, anything else or no code gives product.
				if (categoryCode.substring(0, 2).equals(CATEGORY_CODE_CATERING))
				{
					strArrayGrade[0] = context.getString(R.string.dianping_grade_taste);
				}
				else if (categoryCode.substring(0, 2).equals(CATEGORY_CODE_HOTEL))
				{
					strArrayGrade[0] = context.getString(R.string.dianping_grade_room);					
				}
				else
				{
					strArrayGrade[0] = context.getString(R.string.dianping_grade_product);
				}
			}
			else
			{
				strArrayGrade[0] = context.getString(R.string.dianping_grade_product);
			}
			strArrayGrade[1] = context.getString(R.string.dianping_grade_decoration);
			strArrayGrade[2] = context.getString(R.string.dianping_grade_service);		
			
			int[] gradeArray = new int[3];
			gradeArray[0] = business.m_productGrade;
			gradeArray[1] = business.m_decorationGrade;
			gradeArray[2] = business.m_serviceGrade;
			
			strText = String.format(Locale.getDefault(), "%s%d %s%d %s%d", 
								strArrayGrade[0], gradeArray[0],
								strArrayGrade[1], gradeArray[1],
								strArrayGrade[2], gradeArray[2]);
			SpannableStringBuilder sp = new SpannableStringBuilder(strText);
			int findPos = 0;
			String findStr;
			int color = Color.RED;
			int numberLength;
			//将各项评分数字标红
			for (int number:gradeArray)
			{
				findStr = String.valueOf(number);
				int pos = strText.indexOf(findStr, findPos);
				if (pos != -1)
				{
					sp.setSpan(new ForegroundColorSpan(color), pos, pos + findStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					numberLength = findStr.length();
					findPos = pos + numberLength;
				}
			}
			
			gradeText.setText(sp);
			gradeView.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE keeps the grade row's space in the layout, unlike GONE.
			gradeView.setVisibility(View.INVISIBLE);
		}
		
		//更新团购
		if (business.getDealSize() > 0)
		{
			mImgGroup.setVisibility(View.VISIBLE);
		}
		else
		{
			mImgGroup.setVisibility(View.GONE);
		}
	}
	
	//读取团购信息
	public void onLoadDealInfo(Context context, DianPingStruct dianping) {
		// No deal details, or no business at all, only shows a short failure toast.
		if (dianping == null || dianping.getDealInfoSize() <= 0)
		{
			CharSequence text = context.getString(R.string.dianping_deal_failed);
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();	
			return ;
		}
		SearchPoiDealList searchPoi  =(SearchPoiDealList)BaseStack.CreateViewAndAddView(SearchPoiDealList.class, R.layout.dianping_deallist);	
		searchPoi.setDianPingInfo(dianping);
		BaseStack.SetContentView(searchPoi);
	}

	@Override
	public void onGetImageUrl(String strUrl, Bitmap icon) {
		// Compares the callback URL with the current business's small photo so a late download for
		// an earlier business does not replace the photo.
		if (mBusinessInfo != null && strUrl != null && mBusinessInfo.m_smallPhotoUrl != null)
		{
			if (mBusinessInfo.m_smallPhotoUrl.equals(strUrl))
			{
				if (icon != null)
				{					
					mImagePhoto.setImageBitmap(icon);
				}
				else
				{
					mImagePhoto.setImageResource( R.drawable.dianping_nophoto );
				}
			}
		}	
	}

	@Override
	public void onGetImageUrl(int iStatus) {
		mImagePhoto.setImageResource( R.drawable.dianping_nophoto );
	}
}
