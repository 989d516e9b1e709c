/*
 * Holds a selectable service with a name, an ID, a cost and a checked flag. The flag starts false.
 */
package ru.meltavan.customerclient.newdatasharing;

public class _Service
{	
	private _Cost Cost;
	private String Name;
	private String ID;
	private boolean mChecked;

	public _Service()
	{
		// Starts Cost at 0 with an empty unit, so getCost is non-null until setCost stores
		// something else.
		Cost = new _Cost(0, "");
	}
	
	public _Cost getCost() 
	{
		return Cost;
	}
	
	public void setCost(_Cost cost)
	{
		Cost = cost;
	}

	public String getName() 
	{
		return Name;
	}
	
	public void setName(String name)
	{
		Name = name;
	}

	public String getID() 
	{
		return ID;
	}
	
	public void setID(String iD) 
	{
		ID = iD;
	}

	public boolean isChecked()
	{
		return mChecked;
	}

	public void setChecked(boolean mChecked)
	{
		this.mChecked = mChecked;
	}
}
