/*
 * Shows a business's deals in a list and opens the picked deal's page in a web view pushed onto
 * the view stack. onCreateView builds the title bar and the list, whose DealAdapter calls back
 * into onGetDealBitmap for each image. The first such call creates an ImageDownload writing into a
 * folder on the SD card, and each non-null image it delivers refreshes the list. setDianPingInfo
 * supplies the deals, and item clicks read the URL by position from that same struct.
 */
package tianditu.com.UiPoiDetail;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvalio.maps.Utils.UtilsFile;
import com.fenvalio.maps.Utils.UtilsFolder;

import tianditu.com.Engine.ImageDownload;
import tianditu.com.Engine.dianping.DianPingStruct;
import tianditu.com.R;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiPoiDetail.SubLayout.DealAdapter;
import tianditu.com.UiWebview;

public class SearchPoiDealList extends BaseView implements DealAdapter.OnDealAdapterListener,
		ImageDownload.OnGetImageUrlListener {
	private ListView mDealList = null;
	private DealAdapter mAdapter = null;
	private DianPingStruct mDianPing = null;
	private ImageDownload mDownLoad = null;
	/**
	 * Message code that handleMessage answers by refreshing the list; any other code goes to the
	 * base class.
	 */
	private final int UPDATE_DEAL_LIST_MESSAGE = -1;

	/* Constructors */
	public SearchPoiDealList() {
	}

	@Override
	public boolean onCreateView(View view) {
		super.onCreateView(view);

		TextView textView = (TextView) m_View.findViewById(R.id.text_title);
		textView.setText(R.string.category_group);

		Button btn = (Button) m_View.findViewById(R.id.btn_left);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back pops this view off the stack and shows whatever view RemoveLastView hands
				// back.
				BaseView baseView = BaseStack.RemoveLastView();
				BaseStack.SetContentView(baseView);
			}
		});

		btn = (Button) m_View.findViewById(R.id.btn_right);
		btn.setVisibility(View.INVISIBLE);

		mDealList = (ListView) m_View.findViewById(R.id.deal_list);
		mDealList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UiWebview exview = (UiWebview) BaseStack.CreateViewAndAddView(UiWebview.class, R.layout.external_web);
				// The list position indexes the struct given to setDianPingInfo, the same struct
				// whose deal list fed the adapter.
				exview.setURL(mDianPing.getDealInfo(position).m_strDealUrl);
				BaseStack.SetContentView(exview);
			}

		});

		mAdapter = new DealAdapter(m_Context, this);
		mDealList.setAdapter(mAdapter);

		return true;
	}

	@Override
	public Bitmap onGetDealBitmap(String strURL) {

		// The downloader and its folder are created only on the first image request; later calls
		// reuse them.
		if (mDownLoad == null) {
			String strFolder = UtilsFolder.getSDCardPath(m_Context);
			strFolder += "/tianditu/images/";
			UtilsFile.createFolder(strFolder);
			mDownLoad = new ImageDownload(strFolder, this);
		}
		return mDownLoad.getBitmap(strURL);
	}

	@Override
	public void onGetImageUrl(String url, Bitmap bitmap) {
		// Only a non-null bitmap redraws the list so rows can pick up the new image; the error
		// callback below does nothing.
		if (bitmap != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onGetImageUrl(int error) {

	}

	public void setDianPingInfo(DianPingStruct info) {
		mDianPing = info;

		// Before onCreateView the adapter does not exist, so the struct is only stored and the
		// deals do not reach the list.
		if (mAdapter != null) {
			mAdapter.setDealItems(info.getDealInfos());
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = true;
		switch (msg.what) {
		case UPDATE_DEAL_LIST_MESSAGE:
			mAdapter.notifyDataSetChanged();
			break;
		default:
			// Other codes fall through to BaseView, and its result is returned.
			ret = super.handleMessage(msg);
			break;
		}
		return ret;
	}
}
