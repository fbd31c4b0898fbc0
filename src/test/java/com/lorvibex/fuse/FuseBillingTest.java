package com.lorvibex.fuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.util.Store;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FuseBillingTest
{
	static final String PACK1 = "com.garratro.repulze.iap.toolkit_pack1";
	static final String PACK2 = "com.garratro.repulze.iap.toolkit_pack2";
	static final String HOVER_A = "com.garratro.repulze.iap.goldskin_hover_a";
	static final String HOVER_G = "com.garratro.repulze.iap.hover_g";
	static final String STORAGE = "com.garratro.repulze.iap.storage_pack1";

	Fuse fuse;

	@Before
	public void resetStore()
	{
		Store.reset();
	}

	@After
	public void endRenderLoop()
	{
		if (fuse != null)
			Host.end(Host.task(fuse));
	}

	@Test
	public void setupQueriesTheSkusAndCheckPurchasesSendsOffersThenOwned()
	{
		Fuse unset = Robolectric.buildActivity(Fuse.class).get();
		assertFalse(unset.CheckPurchases());
		assertFalse(unset.PurchaseIAP(PACK1));

		Store.offer(PACK1, "$0.99");
		Store.offer(STORAGE, "$1.99");
		Store.offer("com.garratro.repulze.iap.unlisted", "$9.99");
		Store.own(HOVER_A);
		Store.own(HOVER_G);
		fuse = Host.launch().get();
		assertTrue(fuse.IsIapSupported());
		assertTrue(fuse.AreSkusRead());

		assertTrue(fuse.CheckPurchases());
		List<String> lines = Host.swipe();
		assertEquals(Arrays.asList("UpdateOfferData(" + PACK1 + ", $0.99)", "UpdateOfferData(" + STORAGE + ", $1.99)",
				"SetPurchased(" + HOVER_A + ", false)", "SetPurchased(" + HOVER_G + ", true)"),
				lines.subList(lines.size() - 4, lines.size()));
	}

	private void buy(String sku, int resultCode)
	{
		assertTrue(fuse.PurchaseIAP(sku));
		ShadowActivity.IntentForResult screen = shadowOf(fuse).getNextStartedActivityForResult();
		assertEquals(Fuse.IAB_REQUEST_ID, screen.requestCode);
		shadowOf(fuse).receiveResult(screen.intent, resultCode, new Intent());
	}

	@Test
	public void purchaseResultsComeBackThroughOnActivityResult()
	{
		fuse = Host.launch().get();
		Store.approve(PACK1);
		Store.own(HOVER_G);

		assertTrue(fuse.PurchaseIAP(PACK1));
		assertFalse(fuse.PurchaseIAP(PACK2));
		shadowOf(fuse).receiveResult(shadowOf(fuse).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertTrue(Host.swipe().contains("OnPurchaseComplete(" + PACK1 + ", 5)"));
		assertFalse(Store.owns(PACK1));

		buy(PACK2, Activity.RESULT_CANCELED);
		buy(HOVER_G, Activity.RESULT_OK);
		buy(STORAGE, Activity.RESULT_OK);
		List<String> lines = Host.swipe();
		assertEquals(Arrays.asList("OnPurchaseComplete(" + PACK2 + ", 4)", "OnPurchaseComplete(" + HOVER_G + ", 7)",
				"OnPurchaseComplete(" + STORAGE + ", 3)"), lines.subList(lines.size() - 3, lines.size()));
		assertFalse(Store.owns(STORAGE));
	}
}
