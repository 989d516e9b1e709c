/*
 * Adds a display name and an icon resource ID to a PaymentSystem. The second constructor reads
 * every base value from an existing PaymentSystem through its getters and passes them to the
 * first, which hands them to the superclass constructor.
 */
package ru.meltavan.customerclient.newdatasharing;

public class _PaymentSystem extends PaymentSystem
{
	public _PaymentSystem(NameId PaymentSystem, boolean IsEnabled, double Customer, double Employee, boolean IsRecurrent, String Url, String Name, int IconId)
	{
		super(PaymentSystem, IsEnabled, Customer, Employee, IsRecurrent, Url);
		this.Name = Name;
		this.IconId = IconId;
	}
	
	public _PaymentSystem(PaymentSystem PaySys, String Name, int IconId)
	{
		// Delegating keeps a single path for filling the base fields, whichever constructor is
		// used.
		this(PaySys.getPaymentSystem(), PaySys.isEnabled(), PaySys.getCustomer(), PaySys.getEmployee(), PaySys.isRecurrent(), PaySys.getUrl(), Name, IconId);	
		
	}
	
	private String Name;
	private int IconId;

	public String getName() 
	{
		return Name;
	}
	
	public void setName(String name) 
	{
		Name = name;
	}
	
	public int getIconId() 
	{
		return IconId;
	}
	
	public void setIconId(int iconId) 
	{
		IconId = iconId;
	}
}
