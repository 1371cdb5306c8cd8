/*
 * Keeps a list of two to four route points (a start, any mid points and an end) and binds them to
 * a fixed set of prebuilt rows in a BaseListView, each row holding a menu button, an EditText and
 * a clear icon. Typing, the clear icon, the per-row menu (my location, pick on map, favorites, add
 * point, delete point) and drag-reordering all change mItems, then onRefresh redraws the rows from
 * that list. The OnInputListChangeListener is told when a point's text or the selected row
 * changes, and when the keyboard action key is pressed. The route type decides whether mid points
 * may exist: type 0 allows only start and end.
 */
package tianditu.com.UiRoute;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.engine.PoiSearch.PoiInfo;
import com.fenvalio.maps.GeoPointEx;

import java.util.ArrayList;
import java.util.Locale;

import tianditu.com.CtrlBase.Adapter.BaseTextAdapter;
import tianditu.com.CtrlBase.CtrlDialog;
import tianditu.com.R;
import tianditu.com.UiBase.BaseListView;
import tianditu.com.UiBase.BaseStack;
import tianditu.com.UiBase.BaseView;
import tianditu.com.UiMap.CtrlMapNode;
import tianditu.com.UiMap.UiMap;
import tianditu.com.UiRoute.Adapter.InputItemStruct;
import tianditu.com.UserData.Favorite.POI.POIStruct;
import tianditu.com.UserData.FavoriteDataFilePoi;

/**
 * Holds the route points and the selected row, and rebinds the prebuilt rows from them after each
 * change; it also acts as the click listener for the menu dialog and as the drag listener for the
 * list.
 */
public class InputListView implements AdapterView.OnItemClickListener, BaseListView.OnListViewDragListener{
	
	private static final int		MENU_ITEM_TYPE_LOCATION			= 0;
	private static final int		MENU_ITEM_TYPE_MAP				= 1;
	private static final int		MENU_ITEM_TYPE_FAVORITE			= 2;
	private static final int		MENU_ITEM_TYPE_ADDPOI			= 3;
	private static final int		MENU_ITEM_TYPE_DELETEPOI		= 4;
	
	/**
	 * The largest number of points a route may have, start and end included; it limits when "add
	 * point" is offered.
	 */
	private static final int		MAX_ROUTE_POINTS				= 4;
	
	// control
	private Context					mContext						= null;
	/**
	 * Its children are the row views, used by index; rows past the end of mItems stay hidden.
	 */
	private BaseListView			mListView						= null;
	private OnInputListChangeListener mListener						= null;

	/**
	 * One watcher per row, at the same index as the row, so getView can detach it while it sets
	 * text from code.
	 */
	private ArrayList<TextWatcher>	mTextWatchers					= null;
	
	// data
	private ArrayList<InputItemStruct> mItems 						= null;
	/**
	 * 0 means start and end only; any other value allows mid points.
	 */
	private int						mRouteType						= 0;
	/**
	 * Index into mItems of the highlighted row; it also picks the point that menu actions change.
	 */
	private int						mSelection						= 0;

	// drag & up & down
	private int 					mDragID							= -1;
	
	/**
	 * Used to get the Context and to hide the soft keyboard before the menu dialog opens.
	 */
	private BaseView				mBaseView;

	/**
	 * The listeners are bound to row indexes, not to items, so after a reorder or delete each row
	 * just shows whichever item now sits at its index. The list starts with two empty points.
	 */
	public InputListView(BaseView baseView, BaseListView baseListView, OnInputListChangeListener listener) {
		super();
		// init control
		mBaseView = baseView;
		mContext = baseView.GetContenxt();
		mListView = baseListView;
		mListView.setDragListener(this, R.id.btn_drag);
		mListener = listener;
		mTextWatchers = new ArrayList<TextWatcher>();
		mItems = new ArrayList<InputItemStruct>();
		
		// register
		int size = mListView.getChildCount();
		for(int i=0; i<size; i++){
			final View view = mListView.getChildAt(i);
			final Button btnMenu = (Button)view.findViewById(R.id.btn_menu);
			final EditText editText = (EditText)view.findViewById(R.id.ctrl_edit);
			final ImageView btnClear = (ImageView)view.findViewById(R.id.ctrl_clear);
			registerListener(i, btnMenu, editText, btnClear);
		}
		
		mItems.add(new InputItemStruct());
		mItems.add(new InputItemStruct());
	}

	/**
	 * Each row's listeners capture its fixed index pos, so every callback acts on whatever item
	 * currently sits at that index.
	 */
	private void registerListener(int position, final Button btnMenu, final EditText editText, final ImageView btnClear) {
		final int pos = position;
		// button click
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v == btnMenu){
					onInputClickMenu(pos);
				}else if(v == btnClear){
					// Clearing also updates the stored name and tells the listener right away, so
					// the model does not wait for the watcher callback.
					editText.setText("");
					onInputEditChanged("", pos);
					updateEditItemColor(editText, pos);
					updateEditItemAction(editText, pos);
				}
			}};
		btnMenu.setOnClickListener(onClickListener);
		btnClear.setOnClickListener(onClickListener);

		// focus
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Selecting on ACTION_UP and returning false lets the EditText still take the
				// touch, so it places the cursor and gets focus as usual.
				if(event.getAction() == MotionEvent.ACTION_UP){
					updateEditItemAction(editText, pos);
					setSelection(false, pos);
				}
				return false;
			}};

		// next - for Keyboard button!
		TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean bRet = false;
				// A real IME action such as Next or Done moves on; with IME_NULL, only an Enter
				// key event does.
				if(actionId != EditorInfo.IME_NULL){
					onInputEditNext(pos);
					bRet = true;
				}else if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
					onInputEditNext(pos);
					bRet = true;
				}
				return bRet;
			}};
		
			// edit text changed
		TextWatcher textWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			// Each edit is written into mItems at once, and the clear icon shows only while there
			// is text.
			public void afterTextChanged(Editable arg0) {
				if(arg0.length() > 0){
					btnClear.setVisibility(View.VISIBLE);
				}else{
					btnClear.setVisibility(View.GONE);
				}
				onInputEditChanged(arg0.toString(), pos);
				updateEditItemColor(editText, pos);
				updateEditItemAction(editText, pos);
			}};

		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.setClickable(true);
		editText.setOnTouchListener(onTouchListener);
		editText.setOnEditorActionListener(onEditorActionListener);
	    editText.addTextChangedListener(textWatcher);
	    mTextWatchers.add(textWatcher);
	}
	
	/**
	 * Returns null when id is outside the row range.
	 */
	private EditText getEditText(int id){
		EditText editText = null;
		int size = mListView.getChildCount();
		if(id >= 0 && id < size ){
			View view = mListView.getChildAt(id);
			editText = (EditText)view.findViewById(R.id.ctrl_edit);
		}
		return editText;
	}
	
	/**
	 * Focus moves to the new row only if the old row had it, so a selection change made from a
	 * menu or drag does not pop up the keyboard. bForce redraws and notifies even when the index
	 * did not change, which is needed after the list itself changed.
	 */
	protected void setSelection(boolean bForce, int iSel) {
		if((mSelection != iSel) || bForce){
			EditText editOld = getEditText(mSelection);
			boolean bEditOldFocus = false;
			if(editOld != null){
				bEditOldFocus = editOld.isFocused();
			}
			if(bEditOldFocus){
				EditText editNew = getEditText(iSel);
				editNew.requestFocus();
			}
			mSelection = iSel;
			onRefresh();
			if(mListener != null){
				mListener.onInputListSelectChange(mSelection);
			}
		}
	}
	
	/**
	 * Rows at or past mItems.size() are set GONE, and the row being dragged stays INVISIBLE so it
	 * keeps its place in the layout while its floating copy moves.
	 */
	private void onRefresh()
	{
		final int size = mItems.size();
		final int cnt = mListView.getChildCount();
		for(int i=0; i<cnt; i++){
			View view = mListView.getChildAt(i);
			if(mDragID == i){
				view.setVisibility(View.INVISIBLE);
			}else{
				if(i < size){
					getView(i, view);
					view.setVisibility(View.VISIBLE);
				}else{
					view.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Binds one item to its row: the highlight colour for the selected row, start, mid or end
	 * icons and hints by position, the text, and the clear icon, which shows only on the selected
	 * row when it has text.
	 */
	private View getView(int position, View view){
		// get data
		InputItemStruct item = mItems.get(position);
		
		// get view & layout
		final View layout = view.findViewById(R.id.layout_item);
		
		// bk color
		int iColorID = R.color.bg_route_list_input;
		if(position == mSelection){
			iColorID = R.color.bg_route_list_input_sel;
		}
		int color = mContext.getResources().getColor(iColorID);
		layout.setBackgroundColor(color);
		
		// button
		final Button btnMenu = (Button)view.findViewById(R.id.btn_menu);
		btnMenu.setTag(position);
		if(position == 0){
			btnMenu.setBackgroundResource(R.drawable.icon_routemenu_start);
		}else if(position == mItems.size() - 1){
			btnMenu.setBackgroundResource(R.drawable.icon_routemenu_end);
		}else{
			btnMenu.setBackgroundResource(R.drawable.icon_routemenu_mid);
		}
		
		// edit
		final String text = item.getName();
		final EditText editText = (EditText)view.findViewById(R.id.ctrl_edit);
		editText.setTag(position);
		// The watcher is taken off while setText runs, because otherwise afterTextChanged would
		// fire and write the same text back through onInputEditChanged and notify the listener
		// once per row on every refresh.
		TextWatcher textWatcher = mTextWatchers.get(position);
		if(textWatcher != null){
			editText.removeTextChangedListener(textWatcher);
		}
		editText.setText(text);
		if(textWatcher != null){
			editText.addTextChangedListener(textWatcher);
		}
		if(position == 0){
			editText.setHint(R.string.route_entry_start_hint);
		}else if(position == mItems.size() - 1){
			editText.setHint(R.string.route_entry_end_hint);
		}else{
			editText.setHint(R.string.route_entry_mid_hint);
		}
		
		final ImageView btnClear = (ImageView)view.findViewById(R.id.ctrl_clear);
		if(position == mSelection){
			if(text.length() > 0){
				btnClear.setVisibility(View.VISIBLE);
			}else{
				btnClear.setVisibility(View.GONE);
			}
		}else{
			btnClear.setVisibility(View.GONE);
		}

		updateEditItemColor(editText, position);
		updateEditItemAction(editText, position);

		// focus - under setText
		if(position == mSelection){
			if(editText.hasFocus()){
				editText.setSelection(editText.getText().length());
			}
		}
		return view;
	}
	
	/**
	 * Text turns blue once the item has a valid node, that is a resolved location, and uses the
	 * normal edit colour while it is only typed text.
	 */
	private void updateEditItemColor(EditText editText, int position) {
		InputItemStruct item = mItems.get(position);
		if(!item.isNodeValid()){
			editText.setTextColor(mContext.getResources().getColor(R.color.tx_edit));
		}else{
			editText.setTextColor(Color.BLUE);
		}
	}
	
	private void updateEditItemAction(EditText editText, int position) {
	}

	/**
	 * With route type 0, a row that is neither start nor end keeps the default title. With mid
	 * points allowed, a middle row's title is the mid label plus its index, so selection 2 gives
	 * that label followed by "2".
	 */
	private void onInputClickMenu(int position) {
		// HideKeyboard
		mBaseView.SetInputVisual(false);
		setSelection(false, position);
		
		int iRouteCount = mItems.size();
		String title = mContext.getString(R.string.app_name_tips);
		if(mRouteType == 0){
			if(mSelection == iRouteCount - 1){
				title = mContext.getString(R.string.route_choose_end);
			}else if(mSelection == 0){
				title = mContext.getString(R.string.route_choose_start);
			}
		}else{
			if(mSelection == iRouteCount - 1){
				title = mContext.getString(R.string.route_choose_end);
			}else if(mSelection == 0){
				title = mContext.getString(R.string.route_choose_start);
			}else{
				title = String.format(Locale.getDefault(), "%s%d", mContext.getString(R.string.route_choose_mid), mSelection);
			}
		}

		ArrayList<BaseTextAdapter.MenuItem> arrItems = getMenuItems(mSelection);
		BaseTextAdapter adapter = new BaseTextAdapter(mContext, arrItems);
		adapter.setSelectorID(R.drawable.list_item_sub_selector);
		CtrlDialog ctrlDialog = new CtrlDialog(mContext);
		ctrlDialog.setTitle(title);
		ctrlDialog.setContentListAdapter(adapter, this, true);
		ctrlDialog.show();
	}

	/**
	 * Indexes outside mItems are ignored, so a row with no item behind it changes nothing.
	 */
	private void onInputEditChanged(String text, int position)
	{
		if(position >= 0 && position < mItems.size())
		{
			InputItemStruct data = mItems.get(position);
			data.setName(text);
			if(mListener != null){
				mListener.onInputListTextChange(text, position);
			}
		}
	}
	
    private void onInputEditNext(int position) {
    	setNextItemFocus();
    	if(mListener != null){
    		mListener.onInputListAction();
    	}
	}

	/**
	 * selID is taken before any new view opens, so the map flow fills the row that was selected
	 * when the menu was used.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BaseTextAdapter.MenuItem item = (BaseTextAdapter.MenuItem)((Adapter)parent.getAdapter()).getItem(position);
		final int selID = mSelection;
		switch(item.mMenuID){
		case MENU_ITEM_TYPE_LOCATION:
			{
				GeoPoint ptMyPos = UiMap.getMyPosition();
				if(ptMyPos != null){
					PoiInfo ptPoi = new PoiInfo();
					ptPoi.mStrName = mContext.getString(R.string.MyLocation);
					ptPoi.mDx = GeoPointEx.getdX(ptMyPos);
					ptPoi.mDy = GeoPointEx.getdY(ptMyPos);
					setItemNode(ptPoi, selID);
				}
			}
			break;
		case MENU_ITEM_TYPE_MAP:
			{
				// The map picker reports the index it was given back through the callback,
				// together with the chosen place; a null place is ignored.
				UiMap uiMap = (UiMap)BaseStack.CreateDuplicateViewAndAddView(UiMap.class, R.layout.map);
				CtrlMapNode.CtrlMapNodeListener mapListener = new CtrlMapNode.CtrlMapNodeListener(){
					@Override
					public void onCtrlMapNodeSelect(PoiInfo poiInfo, int id) {
						if(poiInfo != null){
							setItemNode(poiInfo, id);
						}
					}};
				uiMap.showSelectOnMap(mapListener, selID, mItems.size());
				BaseStack.SetContentView(uiMap);
			}
			break;
		case MENU_ITEM_TYPE_FAVORITE:
			{
				// POIStruct is handed to setItemNode as a PoiInfo, so it must be a PoiInfo
				// subtype.
				RouteFavoritePoi uiFavorite = (RouteFavoritePoi)BaseStack.CreateView(RouteFavoritePoi.class, R.layout.favorite_poi);
				RouteFavoritePoi.OnFavoritePoiSelectListener listener = new RouteFavoritePoi.OnFavoritePoiSelectListener() {
					@Override
					public void onFavoritePoiSelectPoi(POIStruct poiStruct) {
						BaseView view = BaseStack.RemoveLastView();
						setItemNode(poiStruct, mSelection);
						BaseStack.SetContentView(view);
					}
				};
				uiFavorite.setSelectListener(listener);
				BaseStack.AddView(uiFavorite);
				BaseStack.SetContentView(uiFavorite);
			}
			break;
		case MENU_ITEM_TYPE_DELETEPOI:
			{
				// The item is removed, then the same index is kept if it still exists or else the
				// one before it; for [A,B,C,D], deleting 1 gives [A,C,D] with C selected.
				mItems.remove(selID);
				if(selID < mItems.size()){
					setSelection(true, selID);
				}else{
					setSelection(true, selID - 1);
				}
				onRefresh();
			}
			break;
		case MENU_ITEM_TYPE_ADDPOI:
			// The new empty point goes just after the selected one and becomes the selection.
			mItems.add(selID+1, new InputItemStruct());
			setSelection(true, selID+1);
			onRefresh();
			break;
		}
	}
	
	@Override
	public void onListViewDragBegin(int dragID) {
		mDragID = dragID;
		if(mDragID != -1){
			mListView.getChildAt(mDragID).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onListViewDraging(int startID, int endID) {
		if(endID >= 0){
			setSelection(false, endID);
		}
	}
	
	@Override
	public void onListViewDragEnd(int startID, int endID) {
		if(mDragID != -1){
			mListView.getChildAt(mDragID).setVisibility(View.VISIBLE);
			mDragID = -1;
		}

		// Moves the item with remove and then insert; for [A,B,C], moving 0 to 2 gives [B,C] and
		// then [B,C,A]. Only the item at endID is reported to the listener, though the items
		// between the two places also shift index.
		if((startID >= 0) && (endID >= 0) && (startID != endID)){
			InputItemStruct item = mItems.get(startID);
			mItems.remove(startID);
			mItems.add(endID, item);
			setSelection(true, endID);
			onRefresh();
			item = mItems.get(endID);
			if(mListener != null){
				mListener.onInputListTextChange(item.getName(), endID);
			}
		}
	}
	
	/**
	 * The first three entries are always built; "my location" is disabled without a position fix,
	 * and favorites are disabled when the favorites file holds no entries. Add and delete are
	 * appended only while the list is shorter than getMenuCount, so with route type 0 they never
	 * appear.
	 */
	private ArrayList<BaseTextAdapter.MenuItem> getMenuItems(int selID){
		int iRouteCount = mItems.size();
		int iMenuCount = getMenuCount(iRouteCount, selID);
		
		ArrayList<BaseTextAdapter.MenuItem> items = new ArrayList<BaseTextAdapter.MenuItem>();
		BaseTextAdapter.MenuItem tempItem = null;

		// add my location
		tempItem = new BaseTextAdapter.MenuItem();
		tempItem.mContent = mContext.getString(R.string.MyLocation);
		tempItem.mResID = R.drawable.icon_menu_route_location_xml;
		GeoPoint pt = UiMap.getMyPosition();
		if(pt == null){
			tempItem.mEnable = false;
		}else{
			tempItem.mEnable = true;
		}
		tempItem.mMenuID = MENU_ITEM_TYPE_LOCATION;
		items.add(tempItem);

		// add map location
		tempItem = new BaseTextAdapter.MenuItem();
		tempItem.mContent = mContext.getString(R.string.map_longpress_poi);
		tempItem.mResID = R.drawable.icon_menu_route_clickmap_xml;
		tempItem.mEnable = true;
		tempItem.mMenuID = MENU_ITEM_TYPE_MAP;
		items.add(tempItem);
		
		// add from favorite
		tempItem = new BaseTextAdapter.MenuItem();
		tempItem.mContent = mContext.getString(R.string.MyFavorite);
		tempItem.mResID = R.drawable.icon_menu_route_favorite_xml;
		FavoriteDataFilePoi fileMan = new FavoriteDataFilePoi(mContext);
		if(fileMan.getCount() > 0){
			tempItem.mEnable = true;
		}else{
			tempItem.mEnable = false;
		}
		tempItem.mMenuID = MENU_ITEM_TYPE_FAVORITE;
		items.add(tempItem);

		// The route-size check here repeats the one in getMenuCount, so when that count is 4 only
		// because delete is allowed (four points, middle selected), the slot goes to delete and
		// not to add.
		if((items.size() < iMenuCount)&&(iRouteCount < MAX_ROUTE_POINTS)){
			tempItem = new BaseTextAdapter.MenuItem();
			tempItem.mContent = mContext.getString(R.string.route_add_poi);
			tempItem.mResID = R.drawable.icon_menu_route_addpoi_xml;
			tempItem.mEnable = true;
			tempItem.mMenuID = MENU_ITEM_TYPE_ADDPOI;
			items.add(tempItem);
		}

		// add delete menu - not start && not end
		if(items.size() < iMenuCount){
			tempItem = new BaseTextAdapter.MenuItem();
			tempItem.mContent = mContext.getString(R.string.route_del_poi);
			tempItem.mResID = R.drawable.icon_menu_route_delpoi_xml;
			tempItem.mEnable = true;
			tempItem.mMenuID = MENU_ITEM_TYPE_DELETEPOI;
			items.add(tempItem);
		}
		return items;
	}
	
	/**
	 * Counts the entries the menu should show. With mid points allowed and three points, selection
	 * 1 gives 5 (add and delete), selection 2, the end, gives 3, and four points with selection 1
	 * give 4 (delete only).
	 */
	private int getMenuCount(int iRouteSize, int iSelID){
		int iMenuCount = 3;	// location, map and favorite
		if(mRouteType != 0){ // add and delete items only when route type is not 0
			if((iRouteSize < MAX_ROUTE_POINTS)&&(iSelID != iRouteSize - 1)){
				iMenuCount++;
			}
			if((iRouteSize > 2) && (iSelID > 0) && (iSelID < iRouteSize - 1)){
				iMenuCount++;
			}
		}
		return iMenuCount;
	}
	
	protected int getRouteType() {
		return mRouteType;
	}
	
	/**
	 * Going to type 0 removes any mid points first, so the list again holds only start and end.
	 */
	protected void setRouteType(int iRouteType){
		mRouteType = iRouteType;
		if(mRouteType == 0){
			deleteMidPoints();
		}
		onRefresh();
	}
	
	/**
	 * Looks forward from the selection, then wraps to the start, for the first point with no valid
	 * name and selects it; if every name is valid the selection stays. For three points with
	 * selection 0 and only point 2 empty, it selects 2.
	 */
	protected void setNextItemFocus()
	{
		int iStart = mSelection;
		if(iStart == -1){
			iStart = 0;
		}

		int size = mItems.size();
		for(int i=iStart+1; i<size; i++){
			InputItemStruct item = mItems.get(i);
			if(!item.isNameValid()){
				setSelection(false, i);
				return;
			}
		}
		for(int i=0; i<iStart; i++){
			InputItemStruct item = mItems.get(i);
			if(!item.isNameValid()){
				setSelection(false, i);
				return;
			}
		}
	}
	
	/**
	 * iIndex must be below getCount(); only negative values are skipped. The listener gets the
	 * name the item holds after setNode.
	 */
	protected void setItemNode(PoiInfo node, int iIndex) {
		if(iIndex >= 0){
			InputItemStruct item = mItems.get(iIndex);
			item.setNode(node);
			mItems.set(iIndex, item);
			onRefresh();
			if(mListener != null){
				mListener.onInputListTextChange(item.getName(), iIndex);
			}
		}
	}
	
	/**
	 * Sets only the name and leaves the node as it is; the same index rule as setItemNode applies.
	 */
	protected void setItemName(String name, int iIndex){
		if(iIndex >= 0){
			InputItemStruct item = mItems.get(iIndex);
			item.setName(name);
			onRefresh();
			if(mListener != null){
				mListener.onInputListTextChange(name, iIndex);
			}
		}
	}
	
	/**
	 * Removes indexes size-2 down to 1, so for four points it removes 2 and then 1 and leaves
	 * [start, end]. A selection above 1 is clamped to 1, the end, and only the selected point's
	 * text is reported.
	 */
	protected void deleteMidPoints(){
		int iCount = mItems.size();
		if(iCount > 2)
		{
			for(int i=iCount-2; i>=1; i--){
				mItems.remove(i);
			}
			onRefresh();
			int index = mSelection;
			if(index > 1){
				index = 1;
				setSelection(true, index);
			}
			InputItemStruct item = mItems.get(index);
			if(mListener != null){
				mListener.onInputListTextChange(item.getName(), index);
			}
		}
	}
	
    protected int getInputItem() {
		return mSelection;
	}
    
    protected int getCount(){
    	return mItems.size();
    }
    
    protected InputItemStruct getItem(int iIndex){
    	if(mItems != null){
			if(iIndex >= 0 && iIndex < mItems.size()){
				return mItems.get(iIndex);
			}
    	}
    	return null;
    }
    
    /**
     * Returns the first point without a valid node, or -1 when all of them have one.
     */
    protected int getInvalidNodeID(){
		int iCount = mItems.size();
		for(int i=0; i<iCount; i++){
			InputItemStruct item = mItems.get(i);
			if(item.isNodeValid() == false){
				return i;
			}
		}
		return -1;
	}
    
    /**
     * Returns the first point whose name is not valid, or -1 when all names are valid.
     */
    protected int getInvalidNameID(){
    	int iCount = mItems.size();
		for(int i=0; i<iCount; i++){
			InputItemStruct item = mItems.get(i);
			if(item.isNameValid() == false){
				return i;
			}
		}
		return -1;
	}
    
    /**
     * Receives text changes per index, selection changes, and the keyboard action, which arrives
     * after focus has already moved to the next empty point.
     */
    public interface OnInputListChangeListener{
		void onInputListTextChange(String content, int id);
		void onInputListSelectChange(int id);
		void onInputListAction();
	}

}
