/*
 * Drives an app self-update as a state machine held in mStatus. onCheckUpdate asks CheckUpdate for
 * version info, onCheckVerUpdateResult classifies the reply, onDownLoad fetches the package to a
 * temporary file, and onSetup hands the finished file to the package installer. getAction maps the
 * current status to the one step allowed next, and onCheckUpdate and onDownLoad return early
 * unless it matches, which keeps a check or download from being started twice. Every status change
 * is pushed to the optional listener, and mCheckUpdate exists only after the first onCheckUpdate.
 */
package tianditu.com.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.fenvalio.engine.OtherService.CheckUpdate;
import com.fenvalio.maps.Utils.UtilsURLToFile;

import java.io.File;

import tianditu.com.Version;

public class SoftUpdate implements CheckUpdate.OnCheckUpdateResult
{	
	
	/**
	 * Receives each new Status right after mStatus changes.
	 */
	public interface OnSoftUpdateResult
	{
		public void onSoftUpdateResult(Status status);
	}
	
	public enum Status
	{
		none, 								//空闲
		checking,							//正在检查升级
		checking_failed,					//检查升级失败
		checked_lastversion,				//检查到已经是最新版本	
		checked_nourl,						//没有有效的下载地址	
		checked_newversion, 				//检查到有新版本
		downloading_newversion,				//正在下载新版本
		downloading_failed,					//下载新版本失败
		setup_newversion,					//安装新版本			
	}
	
	public enum Action
	{
		none,								//无操作
		checkUpdate,						//检测新版本
		downloadFile,						//下载新版本
		setupApk,							//安装新版本
	}
	
	/**
	 * Final path of the downloaded package; set by onDownLoad and read by the completion callback
	 * and by onSetup.
	 */
	private String mFileName = null;
	private CheckUpdate mCheckUpdate;
	
	private Status mStatus = Status.none;
	private OnSoftUpdateResult mListener;
	private UtilsURLToFile mUpdateDownload;

	public SoftUpdate()
	{		
	}
	
	public void setListener(OnSoftUpdateResult listener)
	{
		mListener = listener;
	}
	
	public Status getStatus()
	{
		return mStatus;
	}
	
	/**
	 * Only none, checking_failed and checked_nourl allow a new check; checked_newversion and
	 * downloading_failed allow a download; setup_newversion allows install; checking,
	 * checked_lastversion and downloading_newversion allow nothing. For example, after a failed
	 * download the action is downloadFile, so a retry is allowed.
	 */
	public Action getAction() {
		Action action = Action.checkUpdate;
		switch(mStatus) 
		{
		case none:
			action = Action.checkUpdate;
			break;
		case checking:
			action = Action.none;
			break;
		case checking_failed:
			action = Action.checkUpdate;
			break;
		case checked_lastversion:
			action = Action.none;
			break;
		case checked_nourl:
			action = Action.checkUpdate;
			break;
		case checked_newversion:
			action = Action.downloadFile;
			break;
		case downloading_newversion:
			action = Action.none;
			break;
		case downloading_failed:
			action = Action.downloadFile;
			break;
		case setup_newversion:
			action = Action.setupApk;
			break;
		default:
			action = Action.checkUpdate;
			break;
		}
		return action;
	}
	
	public CheckUpdate.VerInfo getVerInfo()
	{
		// mCheckUpdate is null until onCheckUpdate has run once, so this must not be called before
		// that.
		CheckUpdate.VerInfo verInfo = mCheckUpdate.GetVerInfo();
		return verInfo;
	}

	public void onCheckUpdate()
	{
		if (getAction()!=Action.checkUpdate) {
			return;
		}
		
		// One CheckUpdate is reused; a repeat check cancels any search still running on it before
		// starting again.
		if(mCheckUpdate == null)
		{
			mCheckUpdate = new CheckUpdate(this);
		}
		else
		{
			mCheckUpdate.cancelSearch();
		}
		
		// Status moves to checking before the request goes out, so getAction returns none and
		// repeated calls are ignored until a result arrives.
		mStatus = Status.checking;
		if (mListener!=null) mListener.onSoftUpdateResult(mStatus);
		
		Version version = Version.getInstance();
		mCheckUpdate.checkUpdate(version.getPhoneSystem(),Build.VERSION.SDK, version.getVerion());	
	}

	@Override
	public void onCheckVerUpdateResult(int Result) 
	{
		// A negative result means failure. Otherwise the reply counts as latest only when a
		// version number exists and compares at or below the installed one; failing that, a
		// missing or empty link gives checked_nourl and a valid link gives checked_newversion.
		if(Result < 0)
		{
			mStatus = Status.checking_failed;
		}
		else
		{
			CheckUpdate.VerInfo mVerInfo = mCheckUpdate.GetVerInfo();
			Version version = Version.getInstance();
			if(mVerInfo != null && mVerInfo.strVerNum != null && compareVersion(mVerInfo.strVerNum, version.getVerion())<=0)
			{
				mStatus = Status.checked_lastversion;
			}
			else if(!isValideURL())
			{
				mStatus = Status.checked_nourl;
			}
			else
			{
				mStatus = Status.checked_newversion;
			}
		}
		if (mListener!=null) mListener.onSoftUpdateResult(mStatus);
	}
	
	/**
	 * Splits on runs of non-digits and compares the numeric pieces in order, shorter digit string
	 * first, so "2.10" is above "2.9" (2 digits against 1). If all shared pieces match, the side
	 * with more pieces is larger, so "1.2.0" is above "1.2".
	 */
	private static int compareVersion(String a, String b)
	{
		String[] pa = a.split("\\D+");
		String[] pb = b.split("\\D+");
		for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
			// numbers compare by length first, so 10 comes after 9
			int c = pa[i].length() != pb[i].length() ? pa[i].length() - pb[i].length() : pa[i].compareTo(pb[i]);
			if (c != 0) return c;
		}
		return pa.length - pb.length;
	}
	
	public boolean isValideURL() 
	{
		CheckUpdate.VerInfo verInfo = mCheckUpdate.GetVerInfo();
		if (verInfo == null || verInfo.strLink == null || verInfo.strLink.length() == 0) {
			return false;
		}
		return true;
	}
	
	public void onDownLoad(final Context context, String downloadPath) 
	{
		// Allowed only from checked_newversion or downloading_failed, and only with a non-empty
		// link.
		if (getAction()!=Action.downloadFile) {
			return;
		}
		
		if (!isValideURL()) {
			return;
		}
		
		CheckUpdate.VerInfo verInfo = mCheckUpdate.GetVerInfo();
		String strURL = verInfo.strLink;
		// The file name is everything after the last slash, and downloadPath is joined without a
		// separator, so it must end with one: a link ending "/app.apk" with path "/sdcard/up/"
		// gives final "/sdcard/up/app.apk" and temporary "/sdcard/up/app.apk.download".
		String fileName = strURL.substring(strURL.lastIndexOf("/")+1);//获取文件名
		mFileName = downloadPath + fileName;
		String downloadFile = downloadPath + fileName + ".download";
		
		//下载完成后改名并安装
        UtilsURLToFile.DownLoadToFileinterface download = new UtilsURLToFile.DownLoadToFileinterface() {
			
			@Override
			public void DownLoadOver(int iErrcode, String strFile) {
				// On success any earlier file at the final path is deleted before the temporary
				// file is renamed onto it, then the status becomes setup_newversion and install
				// starts at once; a non-zero code leaves downloading_failed, which allows a retry.
				if(iErrcode == 0){
					File fileT = new File(mFileName);
					fileT.delete();
					File file = new File(strFile);
					file.renameTo(new File(mFileName));
					mStatus = Status.setup_newversion;
					if (mListener!=null) mListener.onSoftUpdateResult(mStatus);
					onSetup(context);
				}else{
					mStatus = Status.downloading_failed;
					if (mListener!=null) mListener.onSoftUpdateResult(mStatus);
				}
			}
		};
		
		// Status is set before the download starts, so getAction returns none and further calls
		// return early.
		mStatus = Status.downloading_newversion;
		if (mListener!=null) mListener.onSoftUpdateResult(mStatus);
		
        mUpdateDownload = new UtilsURLToFile();
        mUpdateDownload.StartDownLoadThread(strURL, downloadFile, download); 
		
	}

	public void onSetup(Context context) 
	{	
		// Does nothing until onDownLoad has set the final path.
		if (mFileName==null || mFileName.length()==0) {
			return;
		}
		
        Uri uri = Uri.fromFile( new File(mFileName)); 
        Intent intent = new Intent(); 
        // NEW_TASK lets startActivity work from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        intent.setAction(Intent.ACTION_VIEW); 
        intent.setDataAndType( uri,"application/vnd.android.package-archive"); 
        context.startActivity(intent); 
	}
		
}
