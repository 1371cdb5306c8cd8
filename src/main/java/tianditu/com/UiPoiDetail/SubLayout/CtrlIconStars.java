/*
 * Sets each child ImageView of a star row to an empty, half or full star image from a score,
 * walking the children by index. For example, a score of 3.2 gives three full stars, a half fourth
 * star and an empty fifth star.
 */
package tianditu.com.UiPoiDetail.SubLayout;

import android.view.ViewGroup;
import android.widget.ImageView;

import tianditu.com.R;

public class CtrlIconStars 
{
	static public  void setIconStars(ViewGroup viewGroup, double score)
	{
		 ImageView star;
		 int count = viewGroup.getChildCount(); //取出当前布局的子组件的个数
		 // Entries start at 0, so any star that fails both tests below keeps the empty image.
		 int arrStatStatus[] = new int[ 5 ];
		 int arrImageName[] ={  R.drawable.icon_start_null,
				 				R.drawable.icon_start_half,
				 				R.drawable.icon_start_full
		 };
		 
		 for (int i = count - 1; i >= 0; i--)
		 {
			//大于i+0.5的是完全选中，i~i+0.5是半选中，其他是完全不选中
			if ( score > (i + 0.5f) ) 
			{
				arrStatStatus[i] = 2;
			} 
			else if (score > i ) 
			{
				arrStatStatus[i] = 1;
			}
			
			star = ( ImageView ) viewGroup.getChildAt( i );
		 	star.setImageResource( arrImageName[arrStatStatus[i]] );
		 }  

	}
}
