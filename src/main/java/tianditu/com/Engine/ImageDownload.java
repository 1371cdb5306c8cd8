/*
 * Serves bitmaps from a disk cache whose file names are the MD5 of the URL. On a miss it queues
 * the URL and downloads the queue one entry at a time through the inherited request cycle.
 * onProtocolBegin fetches the URL at the current queue index and writes it into the folder.
 * onProtocolEnd decodes that file, reports it to the listener, drops the URL if its file now
 * exists or steps past it if not, and then starts the next download. The folder string is joined
 * directly to the file name, so it must end with its own separator.
 */
package tianditu.com.Engine;

import android.graphics.Bitmap;

import com.fenvalio.android.core.BaseProtocol;
import com.fenvalio.android.core.OnBaseProtocolListener;
import com.fenvalio.maps.Utils.MD5;
import com.fenvalio.maps.Utils.UtilsBitmap;
import com.fenvalio.maps.Utils.UtilsFile;

import java.io.InputStream;
import java.util.ArrayList;

public class ImageDownload extends BaseProtocol implements OnBaseProtocolListener
{
	public interface OnGetImageUrlListener
	{
		public void onGetImageUrl(int num);
		public void onGetImageUrl(String url, Bitmap map);
	}
	private ArrayList<String> mURL = null;
	private String 						mFolderName = null;
	private OnGetImageUrlListener		mListener = null;
	/**
	 * Index of the queue entry that is being downloaded.
	 */
	private int							mDownLoadID = 0;
	
	public ImageDownload(String strFolder, OnGetImageUrlListener listener)
	{
		this.setListener(this);
		mFolderName = strFolder;
		mListener = listener;
	}
	
	private boolean addURL(String url)
	{
		if(mURL==null)
			mURL = new ArrayList<String>();
	
		// A URL that is already queued is not added again, and the method returns true either way.
		for(String item :mURL)
		{
			if(item.equals(url))
			{
				return true;
			}
		}
		mURL.add(url);
		return true;
	}

	private String getURL(int i)
	{
		if(mURL==null)
			return null;
		if(i<0 || i>= mURL.size())
			return null;
		
		return mURL.get(i);
	}
	
	@Override
	public void onProtocolBegin()
	{
		String url = getURL(mDownLoadID);
		InputStream in = super.getRequest(url);
		
		if(in!=null)
		{
			String fileName = MD5.getMD5(url);
			UtilsFile.writeToFile(mFolderName + fileName, in);
			
			try 
			{
				in.close();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}		
	}

	@Override
	public void onProtocolEnd() 
	{
		String url = getURL(mDownLoadID);
		String fileName = MD5.getMD5(url);
		
		if(mListener!=null)
		{
			if(fileName!=null)
			{
			   	Bitmap bitmap = UtilsBitmap.decodeFile(mFolderName + fileName);
		    	mListener.onGetImageUrl(url, bitmap);
			}
			else
			{
				mListener.onGetImageUrl(url, null);
			}
		}

		//已下载成功的地址移出队列，否则跳到下一个
		if(UtilsFile.isExists(mFolderName + fileName))
			mURL.remove(mDownLoadID);
		else
			mDownLoadID++;
		
		// Removing an entry slides the next URL into the same index, so only a failed URL moves
		// the index forward before the next download starts.
		continueSeatch();
	}

	private boolean continueSeatch()
	{
		boolean ret = false;
		
		// When the index has run past the end but failed URLs remain, it wraps to zero and retries
		// them. An empty queue ends the cycle.
		if(mDownLoadID>=0 && mDownLoadID<mURL.size())
			ret = super.startSearch();
		else if(mURL.size()!=0)
		{
			mDownLoadID = 0;
			ret = super.startSearch();
		}
		
		return ret;
	}
	
	public Bitmap getBitmap(String url)
	{
		String fileName = MD5.getMD5(url);
		Bitmap bitmap = UtilsBitmap.decodeFile(mFolderName + fileName);
		
		if(bitmap==null)
		{
			addURL(url);

			// A download already in progress will reach this URL later, so only an idle engine is
			// restarted. The caller gets null now and receives the bitmap later through the
			// listener.
			if(isRunning())
				bitmap = null;
			else
				continueSeatch();
		}
		
		return bitmap;
	}

}
