package com.android.vending.billing.util;

/**
 * Stand-in for the billing helper's purchase: the sku bought.
 */
public class Purchase
{
	private final String mSku;

	Purchase(String sku)
	{
		mSku = sku;
	}

	public String getSku()
	{
		return mSku;
	}
}
