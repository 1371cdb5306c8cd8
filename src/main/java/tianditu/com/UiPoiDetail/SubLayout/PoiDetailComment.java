/*
 * Shows the first Dianping review of a business, along with the total review count, the reviewer
 * name, star rating, excerpt and source time. The "more" link opens a web view of all reviews for
 * the business ID saved by the last update.
 */
package tianditu.com.UiPoiDetail.SubLayout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import tianditu.com.Engine.dianping.DianPingComment;
import tianditu.com.Engine.dianping.DianPingStruct;
import tianditu.com.Engine.dianping.DianPingURL;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiWebview;

public class PoiDetailComment implements View.OnClickListener 
{
	/**
	 * Set to 0 whenever the section is hidden; the click handler builds its URL from whatever
	 * value is here.
	 */
	int mBusinessID = 0;
	
	public PoiDetailComment(View contentView)
	{
		TextView tv = (TextView)contentView.findViewById(R.id.comment_more);	
		tv.setOnClickListener(this);
	}

	/**
	 * 点击
	 */	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.comment_more:{
				String strUrl = DianPingURL.getMoreReviewsURL(mBusinessID);
				UiWebview webview = (UiWebview)BaseStack.CreateViewAndAddView(UiWebview.class, R.layout.external_web);
				webview.setURL(strUrl);
				BaseStack.SetContentView( webview );
			}
			break;
		default:
			break;
		}			
	}
	
	public void update(DianPingStruct dianping, View contentView)
	{
		LinearLayout layoutComment = (LinearLayout) contentView.findViewById(R.id.label_comment);
		
		//没设置或者没评论
		if (dianping == null || dianping.getCommentsSize() <= 0)
		{
			// No business or no comments hides the whole block.
			mBusinessID = 0;
			layoutComment.setVisibility(View.GONE);
			return ;
		}
		
		mBusinessID = dianping.m_businessId;
		//取得第一个评论
		DianPingComment dianpingComment = dianping.getCommentInfo(0) ;
		
		//标题
		int commentCount = dianping.getCommentsTotalSize();
		String strFormatText = contentView.getContext().getString(R.string.search_dianping_commentcount);
		// The count resource is a format pattern filled with the total number of reviews, not just
		// the ones loaded.
		String strText = String.format(Locale.getDefault(), strFormatText, commentCount);
		
		TextView tView= (TextView)layoutComment.findViewById(R.id.comment_totalcount);
		tView.setText( strText );
		//昵称
		tView= (TextView)layoutComment.findViewById(R.id.comment_name);
		tView.setText( dianpingComment.m_userNickname);
		//评分
		ViewGroup controlStart = (ViewGroup)layoutComment.findViewById(R.id.ctrlicon_start);
		CtrlIconStars.setIconStars(controlStart, dianpingComment.m_reviewRating);
		//评论
		tView= (TextView)layoutComment.findViewById(R.id.comments);
		tView.setText(dianpingComment.m_textExcerpt);
		//时间
		tView= (TextView)layoutComment.findViewById(R.id.comment_time);
		// The source label is joined directly to the comment's create time.
		strText = contentView.getResources().getString(R.string.search_dianping_commentsource) + dianpingComment.m_createTime;
		tView.setText( strText );

		layoutComment.setVisibility(View.VISIBLE);
	}
}
