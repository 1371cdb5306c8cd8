/*
 * A paged list adapter that puts three kinds of rows in one ListView: prompt rows (only on the
 * first page), the current page of results from a subclass, and a final pager bar when the total
 * spans more than one page. getCount, getItemViewType, getItem and getItemId all use the same
 * layout: prompts first, then page results, then the bar. Callers set the total, page size and
 * prompts. Subclasses supply the page data and POI row views. Clicks on rows, prompts and pager
 * buttons go out through OnSearchListAdapterClickListener.
 */
package tianditu.com.UiPoiSearch.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenvalio.engine.PoiSearch.PoiPrompt;

import java.util.ArrayList;
import java.util.Locale;

import tianditu.com.R;

// ListView的分页适配器
public abstract class SearchListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    public final static int TAG_ITEM_TYPE_PROMPT = 0; // tag所属栏类型：提示
    public final static int TAG_ITEM_TYPE_POI = 1; // tag所属栏类型：poi
    public final static int TAG_ITEM_TYPE_PAGE = 2; // tag所属栏类型：分页
    public final static int TAG_ITEM_TYPE_COUNT = 4; // Adapter中的Item类型总数

    private TextView mTextPage = null; // 分页控制栏中显示分页号
    private Button mBtnPrePage = null; // 分页控制栏中的上一页按钮
    private Button mBtnNextPage = null; // 分页控制栏中的下一页按钮
    private int mPromptSize = 0; // 提示项数量
    private ArrayList<PoiPrompt.PromptType> mPromptTypes; // 提示项列表
    protected Context mContext; // 上下文
    /**
     * Zero-based page index; this class only reads it, and as a protected field it is left to
     * subclasses to change.
     */
    protected int mPageNum = 0; // 当前请求页号
    protected int mPageCnt = 10; // 分页大小
    protected int mTotalCount = 0; // 结果总纪录数
    protected boolean mNearBy = false; // 是否显示周边
    // 调用外部事件时使用的回调
    protected OnSearchListAdapterClickListener mListener = null;

    public SearchListAdapter(Context context, OnSearchListAdapterClickListener listener) {
        super();

        mContext = context;
        mListener = listener;
    }

    /**
     * Offset of the current page's first record in the whole result set, e.g. page 2 with size 10
     * gives 20.
     */
    public int getStart() {
        return mPageNum * mPageCnt;
    }

    // 是否在第一页且有提示项
    protected boolean hasSuggest() {
        return mPromptSize != 0 && mPageNum == 0;
    }

    // 获得提示项数量
    protected int getSuggestSize() {
        return mPromptSize;
    }

    // 是否需要分页（显示分页导航栏）：有结果且一页显示不完
    private boolean hasPage() {
        // Ceiling division: a total of 10 with page size 10 gives (10+9)/10 = 1 page and no bar,
        // while 11 gives 2 pages.
        int nMaxPage = (mTotalCount + mPageCnt - 1) / mPageCnt;

        return nMaxPage > 1;
    }

    public void setAllCount(int nCount) {
        mTotalCount = nCount;
    }

    public void setPageSize(int nSize) {
        mPageCnt = nSize;
    }

    // 设置提示项，传入null时清除提示项
    public void setPrompt(PoiPrompt prompt) {
        // The size is taken from the prompt object and stored apart from the list, and all
        // position arithmetic uses that stored size.
        if (prompt != null) {
            mPromptSize = prompt.getPromptSize();
            mPromptTypes = prompt.getPrompts();
        } else {
            mPromptSize = 0;
            mPromptTypes = null;
        }
    }

    public void setNearBy(boolean isNearBy) {
        mNearBy = isNearBy;
    }

    // 获得ListView中的Item项的类型。如含有提示类型、分页类型、POI结果类型
    @Override
    public int getItemViewType(int position) {
        int type = -1;

        // Prompts are tested first so they claim positions 0..mPromptSize-1 on page 0; only then
        // is the last row checked for the pager.
        if (hasSuggest() && position < mPromptSize) {
            type = TAG_ITEM_TYPE_PROMPT;
        } else if (hasPage() && position == getCount() - 1) {
            type = TAG_ITEM_TYPE_PAGE;
        } else {
            type = TAG_ITEM_TYPE_POI;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TAG_ITEM_TYPE_COUNT;
    }

    @Override
    public boolean isEnabled(int position) {
        int pageEndId = 0;

        if (hasSuggest()) {
            pageEndId += mPromptSize;
        }
        // The pager row lies past this range, so it is disabled as a list row, while its own
        // buttons still get clicks.
        pageEndId += getPageResultSize();

        // 判断是否属于分页结果或提示结果
        if (position < pageEndId) {
            return true;
        }

        return false;
    }

    // 获得Item项长度
    @Override
    public int getCount() {
        // Example: 2 prompts on page 0, 10 page results and a total of 35 with size 10 give 2 + 10
        // + 1 = 13 rows, and row 12 is the pager.
        int count = 0;

        if (hasSuggest()) {
            count += mPromptSize;
        }

        count += getPageResultSize();

        if (hasPage()){
            count += 1;
        }

        return count;
    }

    // 获得position对应的POI结果项，非POI项返回null
    @Override
    public Object getItem(int position) {
        Object data = null;
        int itemType = getItemViewType(position);

        if (itemType == TAG_ITEM_TYPE_POI) { // 如果是POI项
            int index = position;

            if (hasSuggest()) {
                // Prompt rows come before results only on page 0, so the offset is removed there;
                // on later pages the position is already the page index.
                index -= mPromptSize;
            }
            data = getPageResultItem(index);
        }
        return data;
    }

    // POI项返回其在全部结果中的序号，其余返回-1
    @Override
    public long getItemId(int position) {
        long id = -1;
        int type = getItemViewType(position);

        // poi项
        if (type == TAG_ITEM_TYPE_POI) {
            int index = position;

            if (hasSuggest()) {
                index -= mPromptSize;
            }

            // Continuing the 13-row example, position 5 on page 0 gives index 3 and id 3; the same
            // row on page 1, with no prompts, gives 1*10 + 5 = 15.
            id = mPageNum * mPageCnt + index;
        }

        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        int type = getItemViewType(position);
        if (type == TAG_ITEM_TYPE_POI) { // Poi部分
            // The raw list position is passed on, without removing the prompt offset.
            view = updateItemView(mContext, view, position);
        } else if (type == TAG_ITEM_TYPE_PAGE) { // 分页部分
            if (view == null) {
                view = View.inflate(mContext, R.layout.search_result_pagestate, null);
                // The pager controls are kept in fields when a bar view is inflated, and
                // updateState later writes to those fields rather than to the view it is given.
                mTextPage = (TextView) view.findViewById(R.id.pagenum);

                mBtnPrePage = (Button) view.findViewById(R.id.btn_pageup);
                mBtnPrePage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickPageUp(v);
                        }
                    }
                });

                mBtnNextPage = (Button) view.findViewById(R.id.btn_pagedown);
                mBtnNextPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickPageDown(v);
                        }
                    }
                });
            }
            // Runs on every bind, including recycled views, so button states and the page label
            // follow the current mPageNum.
            updateState(view);
        } else if (type == TAG_ITEM_TYPE_PROMPT) { // 提示部分
            if (view == null) {
                view = View.inflate(mContext, R.layout.ctrllist_item, null);
                // 添加搜索图标
                TextView title = (TextView) view.findViewById(R.id.item_name_stand);
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_search, 0);
            }
            // Indexing by the raw position works because prompt rows only occupy the first
            // mPromptSize positions of page 0.
            PoiPrompt.PromptType promptType = mPromptTypes.get(position);
            String text = "";
        
            switch (promptType.mPromptType) {
            case 1: // 地名建议
                String provinceSuggest = mContext.getString(R.string.search_prompt_suggest);
                text = String.format(Locale.getDefault(), provinceSuggest, promptType.getAdmin(0).mAdminName, promptType.mKeyWord);
                break;
            case 3: // 多个城市
                String mutipleProvince = mContext.getString(R.string.search_prompt_citys);
                text = String.format(Locale.getDefault(), mutipleProvince, promptType.getAdmin(0).mAdminName);
                break;
            case 100: // 单个POI
                String poiInfo = mContext.getString(R.string.search_prompt_poionly);
                text = String.format(Locale.getDefault(), poiInfo, promptType.mKeyWord);
    			break; 
            // Any other prompt type leaves the text empty.
            default:
                break;
		}
            TextView title = (TextView) view.findViewById(R.id.item_name_stand);
            title.setText(text);
        }

        return view;
    }

    // 更新分页状态栏，即设置可用的翻页按钮和显示页号
    private void updateState(View view) {
        int pageCnt = (mTotalCount + mPageCnt - 1) / mPageCnt;

        // Example: a total of 35 with size 10 gives 4 pages, so on mPageNum 3 next is disabled,
        // and on mPageNum 0 previous is disabled.
        if (mPageNum <= 0) {
            mBtnPrePage.setEnabled(false);
        } else {
            mBtnPrePage.setEnabled(true);
        }

        if (mPageNum >= pageCnt - 1) {
            mBtnNextPage.setEnabled(false);
        } else {
            mBtnNextPage.setEnabled(true);
        }

        String pageNum = mContext.getString(R.string.search_result_page);
        // The label shows the page one-based, formatted into the page string resource.
        pageNum = String.format(Locale.getDefault(), pageNum, mPageNum + 1);
        mTextPage.setText(pageNum);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int type = getItemViewType(position);
        // Non-POI rows give -1 here, but only prompt and POI rows are acted on, so a pager-row
        // click does nothing.
        int dataId = (int) getItemId(position);

        if (type == TAG_ITEM_TYPE_PROMPT) { // 点击列表提示项
            mListener.onClickPrompt(mPromptTypes.get(position));
        } else if (type == TAG_ITEM_TYPE_POI) { // 点击列表POI项
            Object data = getItem(position);

            mListener.onClickSearchListItem(dataId, data);
        }
    }

    public abstract int getAllCount();

    // 供外部调用的事件回调
    public interface OnSearchListAdapterClickListener {
        void onClickPageUp(View view);

        void onClickPageDown(View view);

        void onClickPrompt(PoiPrompt.PromptType promptType);

        void onClickSearchListItem(int index, Object data);

        void onClickSearchListDetail(int index, Object data);
    }

    // 子类实现
    public abstract int getPageResultSize();

    public abstract void setAllResult(ArrayList<?> list);

    public abstract void addPageResult(ArrayList<?> list);

    public abstract ArrayList<?> getPageResult();

    public abstract ArrayList<?> getAllResult();

    protected abstract boolean setPageResult(ArrayList<?> list);

    public abstract void removePageResult();

    /**
     * Takes an index within the current page, after the prompt offset has been removed.
     */
    public abstract Object getPageResultItem(int index);

    public abstract View updateItemView(Context context, View view, int index);

}
