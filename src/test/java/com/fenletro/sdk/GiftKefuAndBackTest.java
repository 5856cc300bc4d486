/*
 * Covers the gift and kefu buttons, GiftDetailActivity and back navigation against StubServer.
 * Gift rows are read from the adapter wrapped inside the DropDownListView's HeaderViewListAdapter.
 * The back test walks the whole order: the AccountFragment first, then MiddleManager's history of
 * views, then finishing the activity. The last test removes a cached view through reflection to
 * check the fallback to a new LoginView.
 */
package com.fenletro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.fenletro.sdk.activity.GiftDetailActivity;
import com.fenletro.sdk.common.Global;
import com.fenletro.sdk.view.BaseView;
import com.fenletro.sdk.view.main.LoginView;
import com.fenletro.sdk.view.manager.MiddleManager;
import com.fenletro.sdk.view.second.KefuView;
import com.fenletro.sdk.view.wedgit.DropDownListView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 to 10: 礼包, the gift detail, 客服 and back. */
public class GiftKefuAndBackTest extends SdkTestCase {

	private ListAdapter gifts() {
		// addFooterView wraps the adapter in a HeaderViewListAdapter, so unwrapping it gives
		// counts that leave out the footer.
		return ((HeaderViewListAdapter) ((DropDownListView) activity.findViewById(R.id.lewan_gift_list)).getAdapter()).getWrappedAdapter();
	}

	private View giftRow(int position) {
		// Asks the adapter for a new row view, passing no convertView, so the test can read the
		// row's fields.
		return gifts().getView(position, null, (ViewGroup) activity.findViewById(R.id.lewan_gift_list));
	}

	private static BaseView current() {
		return MiddleManager.getInstance().getCurrentUI();
	}

	@Test
	public void giftListLoadsPagesThroughTheFooterUntilThereAreNoMore() {
		click(R.id.lewan_bar_gift);
		// The first page holds five gifts; a footer click adds two more, and a third click finds
		// none.
		waitFor(() -> gifts().getCount() == 5);
		assertEquals("新手礼包", text(giftRow(0).findViewById(R.id.lewan_gift_title)));
		assertEquals("2026-01-05 10:00:00", text(giftRow(0).findViewById(R.id.lewan_gift_time)));

		View footer = ((DropDownListView) activity.findViewById(R.id.lewan_gift_list)).getFooterButton();
		footer.performClick();
		waitFor(() -> gifts().getCount() == 7);
		assertEquals("新手礼包", text(giftRow(0).findViewById(R.id.lewan_gift_title)));
		assertEquals("元宵礼包", text(giftRow(6).findViewById(R.id.lewan_gift_title)));

		footer.performClick();
		waitFor(() -> "没有更多礼包了".equals(text(footer)));
		// With no more pages, the footer shows the end text and stops taking clicks, and the count
		// stays at seven.
		assertFalse(footer.isClickable());
		assertEquals(7, gifts().getCount());
	}

	@Test
	public void aGiftsButtonOpensItsDetailOnlyWhenLoggedIn() {
		click(R.id.lewan_bar_gift);
		waitFor(() -> gifts().getCount() == 5);
		giftRow(2).findViewById(R.id.lewan_gift_getbtn).performClick();
		// A null Global.userName means not logged in, so the button only toasts and starts
		// nothing.
		assertEquals("亲, 您还没有登录", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		Global.userName = "player1";
		giftRow(2).findViewById(R.id.lewan_gift_getbtn).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GiftDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The started intent carries row 2's id as id and its title as gameName.
		assertEquals("103", intent.getStringExtra("id"));
		assertEquals("周末狂欢礼包", intent.getStringExtra("gameName"));
	}

	@Test
	public void giftDetailShowsTheDetailOfItsId() {
		Intent intent = new Intent().putExtra("id", "103").putExtra("gameName", "周末狂欢礼包");
		// Built directly with an intent, so the detail screen is tested apart from the list.
		GiftDetailActivity detail = Robolectric.buildActivity(GiftDetailActivity.class, intent).setup().get();
		assertEquals("周末狂欢礼包", text(detail.findViewById(R.id.lewan_gift_detail_name)));
		// The content comes from the server request, so the test polls for it.
		waitFor(() -> "双倍经验卡x1, 金币x2000".equals(text(detail.findViewById(R.id.lewan_gift_detail_content))));
	}

	@Test
	public void kefuCallsCustomerService() {
		click(R.id.lewan_bar_kefu);
		click(R.id.lewan_call_kefu);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01000000000", call.getDataString());
	}

	@Test
	public void backClosesTheAccountScreenThenGoesBackToLoginViewThenLeaves() {
		ViewGroup middle = (ViewGroup) activity.findViewById(R.id.lewan_middle);
		click(R.id.lewan_bar_gift);
		BaseView gift = current();
		click(R.id.lewan_bar_kefu);
		assertTrue(current() instanceof KefuView);
		click(R.id.lewan_bar_gift);
		// Returning to gift through its button reuses the cached view instance rather than
		// building a new one.
		assertSame(gift, current());
		// The last child of the middle container is the one on top, so the gift list must be
		// visible there.
		assertTrue(middle.getChildAt(middle.getChildCount() - 1).findViewById(R.id.lewan_gift_list).isShown());

		click(R.id.lewan_bar_account);
		shadowOf(Looper.getMainLooper()).idle();
		View account = (View) activity.findViewById(R.id.icon_ac_bind).getParent();
		assertEquals("covers the middle", middle.getHeight(), account.getHeight());
		activity.onBackPressed();
		// The first back removes only the fragment, and the middle view stays on gift.
		assertEquals(null, activity.findViewById(R.id.icon_ac_bind));
		assertSame(gift, current());

		activity.onBackPressed();
		// Each further back steps through MiddleManager's history in reverse: from gift to kefu,
		// then to LoginView.
		assertTrue(current() instanceof KefuView);
		assertTrue(middle.getChildAt(middle.getChildCount() - 1).findViewById(R.id.lewan_call_kefu) != null);
		activity.onBackPressed();
		assertTrue(current() instanceof LoginView);
		// Back at the first view, MiddleManager has nothing left, so the next back finishes the
		// activity.
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aLostCachedViewFallsBackToANewLoginView() throws Exception {
		BaseView login = current();
		click(R.id.lewan_bar_kefu);
		// UICACHE is a private static field of MiddleManager; the test removes the LoginView entry
		// by its simple class name.
		Field cache = MiddleManager.class.getDeclaredField("UICACHE");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).remove("LoginView");
		activity.onBackPressed();
		assertTrue(current() instanceof LoginView);
		assertNotSame(login, current());
		// The fallback is announced with a low-memory toast.
		assertEquals("应用在低内存下运行", ShadowToast.getTextOfLatestToast());
	}
}
