package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the billing helper's inventory: the details of the offered skus and the owned skus.
 */
public class Inventory
{
	private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
	private final List<String> mOwned = new ArrayList<String>();

	void addSkuDetails(SkuDetails details)
	{
		mSkuMap.put(details.getSku(), details);
	}

	void addOwned(String sku)
	{
		mOwned.add(sku);
	}

	public List<String> getAllSkus()
	{
		return new ArrayList<String>(mSkuMap.keySet());
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}

	public List<String> getAllOwnedSkus()
	{
		return new ArrayList<String>(mOwned);
	}
}
