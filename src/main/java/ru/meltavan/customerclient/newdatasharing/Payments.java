/*
 * Wraps the payments list that Gson reads.
 */
package ru.meltavan.customerclient.newdatasharing;

import ru.meltavan.customerclient.systemextensions.linq.QueryList;

/**
 * The payments history, {"Payments":[…]}.
 */
public class Payments
{
	/**
	 * Stays empty, not null, when the key is absent.
	 */
	private QueryList<Payment> Payments = new QueryList<>();

	public QueryList<Payment> getPayments()
	{
		return Payments;
	}
}
