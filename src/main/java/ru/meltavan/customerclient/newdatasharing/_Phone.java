/*
 * Holds a phone number with a free-text type string. Both values can be set through the
 * constructor or the setters.
 */
package ru.meltavan.customerclient.newdatasharing;

public class _Phone
{
    public _Phone(String number, String type) {
        this.Number = number;
        this.Type = type;
    }

    public _Phone() {}

    private String Number;
	private String Type;

	public String getNumber()
	{
		return Number;
	}

	public void setNumber(String number) 
	{
		Number = number;
	}

	public String getType()
	{
		return Type;
	}
	
	public void setType(String type) 
	{
		Type = type;
	}
}
