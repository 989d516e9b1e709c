/*
 * Holds a numeric cost value together with its unit string. The no-argument constructor leaves the
 * value at 0.0 and the unit null.
 */
package ru.meltavan.customerclient.newdatasharing;

public class _Cost
{
	public _Cost(double Value, String Unit)
	{
		this.Value = Value;
		this.Unit = Unit;
	}

	public _Cost()
	{

	}

	private double Value;
	private String Unit;

	public double getValue()
	{
		return Value;
	}
    public void setValue(double value){
        this.Value = value;
    }

	public String getUnit()
	{
		return Unit;
	}
    public void setUnit(String unit){
        this.Unit = unit;
    }
}
