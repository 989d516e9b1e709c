package ru.meltavan.customerclient.newdatasharing;

import android.text.TextUtils;

import ru.meltavan.customerclient.domain.models.sedi.GeoPoint;
import ru.meltavan.customerclient.domain.models.sedi.LatLong;

/**
 * One address of a route. Field names are the JSON keys, both for the server's Route.Points and
 * for the copies the app stores as JSON.
 */
public class _Point
{
	public _Point()
	{

	}

	/**
	 * A named point at known coordinates, taken as checked. A null latLong keeps the 0,0 default.
	 */
	public _Point(String CityName, LatLong latLong, boolean CoordinatesOnly)
	{
		this.CityName = CityName;
		if (latLong != null)
			setGeoPoint(latLong);
		this.CoordinatesOnly = CoordinatesOnly;
		this.Checked = true;
	}

	/**
	 * -1 for a point the server does not know, otherwise the server's address id.
	 */
	public int ID = -1;
	private String CityName = "";
	private String StreetName = "";
	private String HouseNumber = "";
	private String LocalityName = "";
	private String PostalCode = "";
	private String CountryName = "";
	private String PointName = "";
	/**
	 * -1 when no entrance is given.
	 */
	private int EntranceNumber = -1;
	private boolean Checked;
	private boolean CoordinatesOnly;
	private GeoPoint GeoPoint = new GeoPoint();

	public int getID()
	{
		return ID;
	}

	public String getCityName()
	{
		return CityName;
	}

	public void setCityName(String cityName)
	{
		CityName = cityName;
	}

	public String getStreetName()
	{
		return StreetName;
	}

	public void setStreetName(String streetName)
	{
		StreetName = streetName;
	}

	public String getHouseNumber()
	{
		return HouseNumber;
	}

	public void setHouseNumber(String houseNumber)
	{
		HouseNumber = houseNumber;
	}

	public String getLocalityName()
	{
		return LocalityName;
	}

	public String getPostalCode()
	{
		return PostalCode;
	}

	public void setPostalCode(String postalCode)
	{
		PostalCode = postalCode;
	}

	public String getCountryName()
	{
		return CountryName;
	}

	public void setCountryName(String countryName)
	{
		CountryName = countryName;
	}

	public String getPointName()
	{
		return PointName;
	}

	public void setPointName(String pointName)
	{
		PointName = pointName;
	}

	public int getEntranceNumber()
	{
		return EntranceNumber;
	}

	public void setEntranceNumber(int entranceNumber)
	{
		EntranceNumber = entranceNumber;
	}

	public boolean getChecked()
	{
		return Checked;
	}

	public boolean isChecked()
	{
		return Checked;
	}

	public void setChecked(boolean checked)
	{
		Checked = checked;
	}

	public boolean getCoordinatesOnly()
	{
		return CoordinatesOnly;
	}

	public boolean isCoordinatesonly()
	{
		return CoordinatesOnly;
	}

	public void setCoordinatesOnly(boolean coordinatesOnly)
	{
		CoordinatesOnly = coordinatesOnly;
	}

	public GeoPoint getGeoPoint()
	{
		return GeoPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint)
	{
		GeoPoint = geoPoint;
	}

	public void setGeoPoint(LatLong latLong)
	{
		GeoPoint = new GeoPoint(latLong.getLatitude(), latLong.getLongitude());
	}

	public LatLong getLatLong()
	{
		return GeoPoint.toLatLong();
	}

	public String asString()
	{
		return asString(true);
	}

	/**
	 * The non-empty parts of city, street and house joined with ", ", the city only when asked for.
	 */
	public String asString(boolean withCityName)
	{
		StringBuilder sb = new StringBuilder();
		for (String part : new String[]{withCityName ? CityName : "", StreetName, HouseNumber})
		{
			if (TextUtils.isEmpty(part))
				continue;
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(part);
		}
		return sb.toString();
	}

	public String asStringWithoutCityName()
	{
		return asString(false);
	}

	/**
	 * Street, then house, without the city; empty when the point has neither.
	 */
	public String addressInRussianFormatNoCity()
	{
		return asString(false);
	}
}
