/*
 * View that shows one photo from a URL. onCreateView finds the image and progress views and makes
 * a downloader once, saving to an images folder on the SD card. setPhotoURL shows an available
 * bitmap at once, or shows a spinning progress icon. The download callbacks stop the spinner and
 * show the bitmap or a no-photo image.
 */
package tianditu.com;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;

import tianditu.com.Engine.ImageDownload;
import tianditu.com.UiBase.BaseView;

public class UiImageView extends BaseView implements ImageDownload.OnGetImageUrlListener {
	
	private ImageView mImagePhoto = null;
	private ImageView mProgress = null;
	private ImageDownload mDownLoad = null;

	public UiImageView() {
		m_iLayoutID = R.layout.dianping_photo;
	}
	
	@Override
	public boolean onCreateView(View view){
		super.onCreateView(view);
		
		mImagePhoto = (ImageView)m_View.findViewById(R.id.dianping_photo);
		mProgress = (ImageView)m_View.findViewById(R.id.dianping_progress);
		
		// The downloader is created only once and kept when the view is created again.
		if (mDownLoad == null) {
			String strFolder = UtilsFolder.getSDCardPath(view.getContext());
			strFolder += "/tianditu/images/";
			UtilsFile.createFolder(strFolder);
			mDownLoad = new ImageDownload(strFolder, this);
		}
		
		return true;
	}
	
	/**
	 * Must run after onCreateView, since mDownLoad and both image views are set there.
	 */
	public void setPhotoURL(String url) {
		Bitmap bitmap = mDownLoad.getBitmap(url);
		// With no bitmap yet, the photo is cleared and the spinner runs until a callback stops it.
		if (bitmap == null) {
			Animation anim = AnimationUtils.loadAnimation(mProgress.getContext(),
					R.anim.anim_refresh);
			mProgress.setVisibility(View.VISIBLE);
			mProgress.startAnimation(anim);
			mImagePhoto.setImageBitmap(null);
		} else {
			mProgress.clearAnimation();
			mProgress.setVisibility(View.GONE);
			mImagePhoto.setImageBitmap(bitmap);
		}
	}
	
	@Override
	public void onGetImageUrl(String strURL, Bitmap bitmap) {
		mProgress.clearAnimation();
		mProgress.setVisibility(View.GONE);
		if (bitmap != null) {
			mImagePhoto.setImageBitmap(bitmap);
		} else {
			mImagePhoto.setImageResource(R.drawable.dianping_nophoto);
		}
	}

	@Override
	public void onGetImageUrl(int error) {		
		mProgress.clearAnimation();
		mProgress.setVisibility(View.GONE);
		mImagePhoto.setImageResource(R.drawable.dianping_nophoto);
	}
}
