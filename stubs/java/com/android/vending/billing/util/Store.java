package com.android.vending.billing.util;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the billing service's store: its own state, which offers and owns nothing and sells
 * nothing until a test's own call sets it. A purchase of an owned sku is "already owned", of an
 * approved sku a success that the store then owns, and of any other sku a failure with nothing bought.
 */
public final class Store
{
	private static final Map<String, String> sOffers = new LinkedHashMap<String, String>();
	private static final Set<String> sOwned = new LinkedHashSet<String>();
	private static final Set<String> sApproved = new HashSet<String>();

	private Store()
	{
	}

	public static synchronized void offer(String sku, String price)
	{
		sOffers.put(sku, price);
	}

	public static synchronized void own(String sku)
	{
		sOwned.add(sku);
	}

	/** The next purchases of sku succeed. */
	public static synchronized void approve(String sku)
	{
		sApproved.add(sku);
	}

	public static synchronized boolean owns(String sku)
	{
		return sOwned.contains(sku);
	}

	public static synchronized void reset()
	{
		sOffers.clear();
		sOwned.clear();
		sApproved.clear();
	}

	/** The details of each asked sku that is offered (none when skus is null) and every owned sku. */
	static synchronized Inventory inventory(List<String> skus)
	{
		Inventory inv = new Inventory();
		if (skus != null)
		{
			for (String sku : skus)
			{
				if (sOffers.containsKey(sku))
					inv.addSkuDetails(new SkuDetails(sku, sOffers.get(sku)));
			}
		}
		for (String sku : sOwned)
			inv.addOwned(sku);
		return inv;
	}

	static synchronized int buy(String sku)
	{
		if (sOwned.contains(sku))
			return IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
		if (!sApproved.contains(sku))
			return IabHelper.BILLING_RESPONSE_RESULT_ERROR;
		sOwned.add(sku);
		return IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	static synchronized void consume(String sku)
	{
		sOwned.remove(sku);
	}
}
