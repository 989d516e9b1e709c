package ru.meltavan.customerclient.newdatasharing;

/**
 * A way to top up the balance. Customer and Employee are the fee fractions each side pays, e.g.
 * 0.03 for 3%.
 */
public class PaymentSystem
{
	public PaymentSystem(NameId PaymentSystem, boolean IsEnabled, double Customer, double Employee, boolean IsRecurrent, String Url)
	{
		this.PaymentSystem = PaymentSystem;
		this.IsEnabled = IsEnabled;
		this.Customer = Customer;
		this.Employee = Employee;
		this.IsRecurrent = IsRecurrent;
		this.Url = Url;
	}

	public PaymentSystem()
	{

	}

	private NameId PaymentSystem;
	private boolean IsEnabled;
	private double Customer;
	private double Employee;
	private boolean IsRecurrent;
	private String Url;

	public NameId getPaymentSystem()
	{
		return PaymentSystem;
	}

	public boolean isEnabled()
	{
		return IsEnabled;
	}

	public double getCustomer()
	{
		return Customer;
	}

	public double getEmployee()
	{
		return Employee;
	}

	public boolean isRecurrent()
	{
		return IsRecurrent;
	}

	public String getUrl()
	{
		return Url;
	}
}
