/*
 * Holds an error as a mutable name and ID pair; the only constructor requires both values.
 */
package ru.meltavan.customerclient.newdatasharing;

public class _Error 
{
	public _Error(String Name, String ID)
	{
		this.Name = Name;
		this.ID = ID;
	}
	
	private String Name;
	private String ID;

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
}
