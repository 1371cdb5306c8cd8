package tianditu.com.UiBase;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * The static screen stack. Index 0 is the bottom. The same instance may sit in the stack more than
 * once (a single-task view pushed again); a removed entry is destroyed only when no other entry
 * still holds its instance.
 */
public class BaseStack {
	private static ArrayList<BaseView> m_Stack = new ArrayList<BaseView>();
	private static BaseActivity m_Main = null;
	private static BaseView m_CurView = null;	//当前显示的view

	/**
	 * Starts an empty stack for the given activity.
	 */
	public static void InitBaseStack(BaseActivity Main, Context context) {
		m_Main = Main;
		m_Stack.clear();
		m_CurView = null;
	}

	/**
	 * Makes the view and inflates its layout through onCreateLayout, without pushing it. Null when
	 * the class cannot be made or the layout fails.
	 */
	public static BaseView CreateView(Class<?> cClass, int iLayout) {
		BaseView view = null;
		try {
			view = (BaseView) cClass.newInstance();
		} catch (InstantiationException e) {
			Log.e(UiBaseDefined.APPTAG, "CreateView error:" + cClass.getName());
			return null;
		} catch (IllegalAccessException e) {
			Log.e(UiBaseDefined.APPTAG, "CreateView error:" + cClass.getName());
			return null;
		}
		return (BaseView) view.onCreateLayout(cClass, iLayout);
	}

	public static void AddView(BaseView view) {
		m_Stack.add(view);
	}

	public static BaseView CreateViewAndAddView(Class<?> cClass, int iLayout) {
		BaseView view = CreateView(cClass, iLayout);
		if (view != null) {
			AddView(view);
		}
		return view;
	}

	/**
	 * A single-task view already in the stack is reused, pushed again only when it is not on top,
	 * and shown at once. Any other view is made and pushed, even if one of its class is already
	 * there.
	 */
	public static BaseView CreateDuplicateViewAndAddView(Class<?> cClass, int iLayout) {
		BaseView view = null;
		for (int i = m_Stack.size() - 1; i >= 0; i--) {
			BaseView temp = m_Stack.get(i);
			if (temp.getClass() == cClass && temp.m_bSingleTask) {
				view = temp;
				break;
			}
		}

		if (view == null) {
			return CreateViewAndAddView(cClass, iLayout);
		}

		if (GetTopStack() != view) {
			AddView(view);
		}
		SetContentView(view);
		return view;
	}

	/**
	 * Shows the view: the one shown before loses focus, the new one gains it.
	 */
	public static void SetContentView(BaseView view) {
		if (view == null) {
			return;
		}

		if (m_CurView != null && m_CurView != view) {
			m_CurView.onFocusChanged(false);
		}
		m_Main.setContentView(view.GetView());
		m_CurView = view;
		view.onFocusChanged(true);
	}

	/**
	 * Null when the stack is empty.
	 */
	public static BaseView GetTopStack() {
		int size = m_Stack.size();
		if (size == 0) {
			return null;
		}
		return m_Stack.get(size - 1);
	}

	public static int GetStackSize() {
		return m_Stack.size();
	}

	/**
	 * Index 0 is the bottom; null outside the stack.
	 */
	public static BaseView GetStack(int index) {
		if (index < 0 || index >= m_Stack.size()) {
			return null;
		}
		return m_Stack.get(index);
	}

	/**
	 * Pops and destroys the top view and gives the new top, or null when the stack is empty.
	 */
	public static BaseView RemoveLastView() {
		int size = m_Stack.size();
		if (size > 0) {
			DestroyView(m_Stack.remove(size - 1));
		}
		return GetTopStack();
	}

	/**
	 * Removes the topmost entry holding this view.
	 */
	public static void RemoveView(BaseView view) {
		int index = m_Stack.lastIndexOf(view);
		if (index >= 0) {
			DestroyView(m_Stack.remove(index));
		}
	}

	/**
	 * Pops every view above the lowest view with this layout and gives that view, or null (and
	 * the stack unchanged) when no view has it.
	 */
	public static BaseView RemoveToView(int iLayout) {
		return RemoveToIndex(IndexOf(iLayout, false));
	}

	/**
	 * As RemoveToView, to the highest view with this layout.
	 */
	public static BaseView RemoveToView_Reverse(int iLayout) {
		return RemoveToIndex(IndexOf(iLayout, true));
	}

	/**
	 * The lowest view with this layout, or null.
	 */
	public static BaseView IsExistBaseView(int iLayout) {
		return GetStack(IndexOf(iLayout, false));
	}

	/**
	 * The highest view with this layout, or null.
	 */
	public static BaseView IsExistBaseView_Reverse(int iLayout) {
		return GetStack(IndexOf(iLayout, true));
	}

	private static int IndexOf(int iLayout, boolean bReverse) {
		int size = m_Stack.size();
		for (int i = 0; i < size; i++) {
			int index = bReverse ? size - 1 - i : i;
			if (m_Stack.get(index).GetLayoutID() == iLayout) {
				return index;
			}
		}
		return -1;
	}

	private static BaseView RemoveToIndex(int index) {
		if (index < 0) {
			return null;
		}
		while (m_Stack.size() - 1 > index) {
			RemoveLastView();
		}
		return m_Stack.get(index);
	}

	/**
	 * Runs OnDestroy on a view just taken out of the stack, unless another entry still holds it.
	 */
	private static void DestroyView(BaseView view) {
		if (view != null && !m_Stack.contains(view)) {
			view.OnDestroy();
		}
	}
}
