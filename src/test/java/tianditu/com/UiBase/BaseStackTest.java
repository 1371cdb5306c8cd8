/*
 * Exercises BaseStack's push, reuse and pop rules with two views: MapView, marked single-task in
 * its constructor, and ListView, both logging OnDestroy calls into destroyed. MAP and LIST are two
 * distinct framework layouts, used only as ids that tell the views apart. init gives BaseStack and
 * BaseView a fresh activity and clears the log.
 */
package tianditu.com.UiBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseStackTest {
	static final int MAP = android.R.layout.simple_list_item_1;
	static final int LIST = android.R.layout.simple_list_item_2;
	static final ArrayList<String> destroyed = new ArrayList<String>();

	public static class MapView extends BaseView {
		/**
		 * m_bSingleTask makes CreateDuplicateViewAndAddView hand back the existing instance rather
		 * than building a new one.
		 */
		public MapView() { m_bSingleTask = true; }
		public void OnDestroy() { destroyed.add("map"); }
	}

	public static class ListView extends BaseView {
		public void OnDestroy() { destroyed.add("list"); }
	}

	@Before
	public void init() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		BaseStack.InitBaseStack(activity, activity);
		BaseView.InitBaseView(activity, activity);
		destroyed.clear();
	}

	@Test
	public void singleTaskViewIsReusedAndPushedAgainOnlyWhenNotOnTop() {
		BaseView map = BaseStack.CreateDuplicateViewAndAddView(MapView.class, MAP);
		assertSame(map, BaseStack.CreateDuplicateViewAndAddView(MapView.class, MAP));
		assertEquals(1, BaseStack.GetStackSize());

		BaseView list = BaseStack.CreateDuplicateViewAndAddView(ListView.class, LIST);
		assertSame(map, BaseStack.CreateDuplicateViewAndAddView(MapView.class, MAP));
		// Trace: the first call pushes map; the second returns it with size still 1 because it is
		// already on top; with list above it, the same map is pushed again, giving map, list, map.
		assertEquals(Arrays.asList(map, list, map), Arrays.asList(BaseStack.GetStack(0), BaseStack.GetStack(1), BaseStack.GetStack(2)));
	}

	@Test
	public void viewHeldLowerIsNotDestroyedWhenPopped() {
		BaseView map = BaseStack.CreateViewAndAddView(MapView.class, MAP);
		BaseView list = BaseStack.CreateViewAndAddView(ListView.class, LIST);
		BaseStack.AddView(map);

		// RemoveLastView pops the top and returns the view now on top. The top map is popped but
		// not destroyed, as the same instance is still held lower down.
		assertSame(list, BaseStack.RemoveLastView());
		assertEquals(Arrays.asList(), destroyed);
		assertSame(map, BaseStack.RemoveLastView());
		// Popping list leaves no other reference to it, so it is destroyed.
		assertEquals(Arrays.asList("list"), destroyed);
	}

	@Test
	public void removeToViewUnwindsToTheLowestViewWithTheLayout() {
		BaseView map = BaseStack.CreateViewAndAddView(MapView.class, MAP);
		BaseStack.CreateViewAndAddView(ListView.class, LIST);
		BaseStack.AddView(map);
		BaseStack.CreateViewAndAddView(ListView.class, LIST);

		// Stack is map, list, map, list. RemoveToView_Reverse stops at the nearest MAP from the
		// top, popping only the top list, so 3 views remain.
		assertSame(map, BaseStack.RemoveToView_Reverse(MAP));
		assertEquals(3, BaseStack.GetStackSize());
		// RemoveToView goes to the lowest MAP: the upper map is popped undestroyed and the middle
		// list is destroyed, leaving 1 view and two list entries in the log.
		assertSame(map, BaseStack.RemoveToView(MAP));
		assertEquals(1, BaseStack.GetStackSize());
		assertEquals(Arrays.asList("list", "list"), destroyed);
	}
}
