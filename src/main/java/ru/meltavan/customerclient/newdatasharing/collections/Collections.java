/*
 * Keeps app-wide lists of services and payment systems on one lazily created instance reached
 * through me(). Services are added through getAll, the UI flags them checked, getCheckedNameId
 * collects the picked ones and reset clears them. The payment systems are fixed when the instance
 * is built and filtered by their enabled flag.
 */
package ru.meltavan.customerclient.newdatasharing.collections;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.newdatasharing.NameId;
import ru.meltavan.customerclient.newdatasharing.PaymentSystem;
import ru.meltavan.customerclient.newdatasharing._Service;
import ru.meltavan.customerclient.presentation.App;
import ru.meltavan.customerclient.systemextensions.linq.QueryList;

/**
 * Process-wide lists of the order services and the payment systems. The services start empty.
 */
public class Collections
{
	private static Collections instance;

	public static Collections me()
	{
		// Created on the first call, after which every call returns the same object, so both lists
		// last as long as the process.
		if (instance == null)
			instance = new Collections();
		return instance;
	}

	private final Services services = new Services();
	private final PaySystems paySystems = new PaySystems();

	public Services getServices()
	{
		return services;
	}

	public PaySystems getPaySystems()
	{
		return paySystems;
	}

	public static class Services
	{
		/**
		 * Returned by reference, so adding to the list from getAll is how services get in.
		 */
		private final QueryList<_Service> all = new QueryList<>();

		public QueryList<_Service> getAll()
		{
			return all;
		}

		/**
		 * Name and ID of each checked service, in list order.
		 */
		public QueryList<NameId> getCheckedNameId()
		{
			// A new list on each call. For example, services A, B and C with only B checked give
			// one entry, B's name and ID.
			QueryList<NameId> result = new QueryList<>();
			for (_Service service : all)
			{
				if (service.isChecked())
					result.add(new NameId(service.getName(), service.getID()));
			}
			return result;
		}

		/**
		 * Unchecks every service.
		 */
		public void reset()
		{
			// Only the flags change, and every service stays in the list.
			for (_Service service : all)
				service.setChecked(false);
		}
	}

	public static class PaySystems
	{
		// The four payment systems that PresenterBalance names, enabled and without a fee; the
		// bank card one binds cards.
		private final QueryList<PaymentSystem> all = new QueryList<>(new PaymentSystem[]{
				system("qiwi", R.string.balance_qiwi_shop, false), system("rfibank", R.string.balance_rfibank, true),
				system("qiwiwallet", R.string.balance_qiwi_wallet, false), system("elecsnet", R.string.balance_elecsnet, false)});

		/**
		 * Reads the display name from App's resources when PaySystems is built, so
		 * App.getInstance() must be ready before the first Collections.me() call. Each system gets
		 * zero fees and an empty URL.
		 */
		private static PaymentSystem system(String id, int name, boolean recurrent)
		{
			return new PaymentSystem(new NameId(App.getInstance().getString(name), id), true, 0, 0, recurrent, "");
		}

		public QueryList<PaymentSystem> getAll()
		{
			return all;
		}

		public QueryList<PaymentSystem> getEnabled()
		{
			// Filters into a fresh list on each call. All four systems are built as enabled, so it
			// returns all four in list order.
			QueryList<PaymentSystem> result = new QueryList<>();
			for (PaymentSystem paymentSystem : all)
			{
				if (paymentSystem.isEnabled())
					result.add(paymentSystem);
			}
			return result;
		}
	}
}
