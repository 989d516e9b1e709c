/*
 * Holds one taxi order in the shape Gson reads and writes. The date is stored as text and
 * converted to DateTime only on demand, and getID and getDateTime fill HistoryModel's id and date.
 * The other members read or write a field directly.
 */
package ru.meltavan.customerclient.domain.models.sedi.order;

import ru.meltavan.customerclient.data.database.interfaces.HistoryModel;
import ru.meltavan.customerclient.domain.models.sedi.customer.Customer;
import ru.meltavan.customerclient.newdatasharing.NameId;
import ru.meltavan.customerclient.newdatasharing._Driver;
import ru.meltavan.customerclient.newdatasharing._Rating;
import ru.meltavan.customerclient.newdatasharing._Route;
import ru.meltavan.customerclient.systemextensions.DateTime;
import ru.meltavan.customerclient.systemextensions.linq.QueryList;

/**
 * A taxi order. Field names are the JSON keys. Date is the yyyy-MM-dd'T'HH:mm:ss text that is
 * sent; getDateTime and setDateTime read and write it.
 */
public class Order extends HistoryModel
{
	/**
	 * getDateTime and setDateTime use this one pattern, so text written by setDateTime parses back
	 * in getDateTime.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Public, so it can be written directly as well as through setID.
	 */
	public int ID;
	/**
	 * Null until the JSON supplies it or setDate or setDateTime runs, and getDateTime passes it to
	 * DateTime.fromString as it stands.
	 */
	private String Date;
	private double Cost;
	private String Currency;
	private double Discount;
	/**
	 * Gson fills these from the Is-prefixed keys, and their accessors drop the prefix.
	 */
	private boolean IsRush;
	private boolean IsCashless;
	private boolean IsCustomerPrice;
	private boolean IsMinimumCost;
	/**
	 * Gson builds the object through the no-argument constructor, so these empty strings remain
	 * when the JSON lacks the key.
	 */
	private String Description = "";
	private String ReferenceCardID = "";
	private String Details = "";
	private int CostCalculationId;
	private NameId Status;
	private NameId Tariff;
	/**
	 * Unlike Route and Driver it has no initializer, so it is null when no Specs key arrives.
	 */
	private QueryList<NameId> Specs;
	/**
	 * Starts as an empty route, so a locally built order never returns null from getRoute. There
	 * is no setter.
	 */
	private _Route Route = new _Route();
	/**
	 * The server always sends a driver, with ID -1 while none is assigned.
	 */
	private _Driver Driver = new _Driver();
	/**
	 * These three are null until read from JSON, and none of them has a setter.
	 */
	private String DriverCarInfo;
	private Customer Customer;
	private _Rating Rating;

	@Override
	public int getID()
	{
		return ID;
	}

	public void setID(int ID)
	{
		this.ID = ID;
	}

	public String getDate()
	{
		return Date;
	}

	public void setDate(String date)
	{
		Date = date;
	}

	@Override
	public DateTime getDateTime()
	{
		// Parses the text again on every call, so the result reflects the latest setDate or
		// setDateTime.
		return DateTime.fromString(Date, DATE_FORMAT);
	}

	public void setDateTime(DateTime dateTime)
	{
		// Overwrites the stored text, and dateTime must not be null.
		Date = dateTime.toString(DATE_FORMAT);
	}

	public double getCost()
	{
		return Cost;
	}

	public void setCost(double cost)
	{
		Cost = cost;
	}

	public String getCurrency()
	{
		return Currency;
	}

	public void setCurrency(String currency)
	{
		Currency = currency;
	}

	public double getDiscount()
	{
		return Discount;
	}

	public void setDiscount(double discount)
	{
		Discount = discount;
	}

	public boolean isRush()
	{
		return IsRush;
	}

	/**
	 * Reads the same field as isRush.
	 */
	public boolean getRush()
	{
		return IsRush;
	}

	public void setRush(boolean rush)
	{
		IsRush = rush;
	}

	public boolean isCashless()
	{
		return IsCashless;
	}

	public void setCashless(boolean cashless)
	{
		IsCashless = cashless;
	}

	public boolean isCustomerPrice()
	{
		return IsCustomerPrice;
	}

	public void setCustomerPrice(boolean customerPrice)
	{
		IsCustomerPrice = customerPrice;
	}

	public boolean isMinimumCost()
	{
		return IsMinimumCost;
	}

	public void setMinimumCost(boolean minimumCost)
	{
		IsMinimumCost = minimumCost;
	}

	public String getDescription()
	{
		return Description;
	}

	public void setDescription(String description)
	{
		Description = description;
	}

	/**
	 * The field keeps the JSON key's capitals, ReferenceCardID, while the accessor writes Id.
	 */
	public String getReferenceCardId()
	{
		return ReferenceCardID;
	}

	public void setReferenceCardId(String referenceCardId)
	{
		ReferenceCardID = referenceCardId;
	}

	public String getDetails()
	{
		return Details;
	}

	public void setDetails(String details)
	{
		Details = details;
	}

	public int getCostCalculationId()
	{
		return CostCalculationId;
	}

	public void setCostCalculationId(int costCalculationId)
	{
		CostCalculationId = costCalculationId;
	}

	public NameId getStatus()
	{
		return Status;
	}

	public void setStatus(NameId status)
	{
		Status = status;
	}

	public NameId getTariff()
	{
		return Tariff;
	}

	public void setTariff(NameId tariff)
	{
		Tariff = tariff;
	}

	public QueryList<NameId> getSpecs()
	{
		return Specs;
	}

	public void setSpecs(QueryList<NameId> specs)
	{
		Specs = specs;
	}

	public _Route getRoute()
	{
		return Route;
	}

	public _Driver getDriver()
	{
		return Driver;
	}

	public void setDriver(_Driver driver)
	{
		Driver = driver;
	}

	public String getDriverCarInfo()
	{
		return DriverCarInfo;
	}

	public Customer getCustomer()
	{
		return Customer;
	}

	public _Rating getRating()
	{
		return Rating;
	}
}
