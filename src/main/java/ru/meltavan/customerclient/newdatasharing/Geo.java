package ru.meltavan.customerclient.newdatasharing;

import ru.meltavan.customerclient.domain.models.sedi.LatLong;

/**
 * A driver position as the server sends it, {"Lat","Lon"}.
 */
public class Geo
{
	private double Lat;
	private double Lon;

	public LatLong getLatLong()
	{
		return new LatLong(Lat, Lon);
	}
}
