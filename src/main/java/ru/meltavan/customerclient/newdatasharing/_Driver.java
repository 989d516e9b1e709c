/*
 * Holds the driver part of an order as Gson parses it. Name, position and car get non-null
 * defaults, so they can be read before any driver is assigned.
 */
package ru.meltavan.customerclient.newdatasharing;

import ru.meltavan.customerclient.domain.models.sedi.Car;
import ru.meltavan.customerclient.domain.models.sedi.GeoPoint;

/**
 * The driver of an order. ID stays -1 while no driver is assigned.
 */
public class _Driver
{
	public int ID = -1;
	private String Name = "";
	/**
	 * Phone alone has no default, so it stays null until the JSON supplies it.
	 */
	private String Phone;
	private GeoPoint Geo = new GeoPoint();
	private Car Car = new Car();

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return Name;
	}

	public String getPhone()
	{
		return Phone;
	}

	public GeoPoint getGeo()
	{
		return Geo;
	}

	/**
	 * Replaces the whole position object rather than updating its coordinates.
	 */
	public void setGeo(GeoPoint geo)
	{
		Geo = geo;
	}

	public Car getCar()
	{
		return Car;
	}
}
