/*
 * Models a route as an ordered QueryList of _Point with a length and a name. setPoints stores the
 * given list itself and then filter removes every unchecked point from it, so the caller's list
 * shrinks too. The constructor does not filter. isValidRoute needs a checked first point, and
 * asString depends on it to choose between the joined point text and a "route not selected"
 * resource string.
 */
package ru.meltavan.customerclient.newdatasharing;

import java.util.Iterator;

import ru.meltavan.customer.prize.R;
import ru.meltavan.customerclient.presentation.App;
import ru.meltavan.customerclient.systemextensions.linq.QueryList;

public class _Route
{
	public _Route()
	{

	}
	
	public _Route(QueryList<_Point> Points, double Length)
	{
		// The no-argument constructor leaves name null, while this one sets it to "".
		name = "";
		
		this.Points = Points;
		this.Length = Length;
	}
	
	private QueryList<_Point> Points = new QueryList<>();
	private String name;

	public QueryList<_Point> getPoints()
	{
		return Points;
	}
	
	public void setPoints(QueryList<_Point> value)
	{
		Points = value;
        filter();
	}

	private double Length;
	
	public double getLength()
	{
		return Length;
	}
	public void setLength(double length)
	{
		Length = length;
	}

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

	/**
	 * For checked points A and C this yields "a→c", where each piece is point.asString(true). The
	 * builder-empty test keeps any arrow off the front.
	 */
	public String asString()
	{
		if(!isValidRoute())
			return App.getInstance().getString(R.string.route_not_selected);
		
		StringBuilder sb = new StringBuilder();
		
		for(_Point point : Points)
		{
			if(!sb.toString().isEmpty())
				sb.append("→");

			sb.append(point.asString(true));
		}
		
		return sb.toString();
	}
	
	public int size()
	{
		return Points.size();
	}
	
	public boolean isEmpty()
	{
		return Points.isEmpty();
	}
	
	public _Point getByIndex(int index)
	{
		// An index past the end gives a fresh _Point instead of an exception.
		if(Points.isEmpty() || Points.size() <= index)
			return new _Point();
		
		return Points.get(index);
	}
	
	public void remove(_Point point)
	{
		Points.remove(point);
	}
	
	public boolean isValidRoute()
	{
		QueryList<_Point> Points = this.Points;
		_Point firstPoint = Points.tryGet(0);
		
		// An empty route or an unchecked first point makes the route invalid, even when later
		// points are checked.
		return !(Points.isEmpty()) && firstPoint != null && firstPoint.getChecked();
	}

    /**
     * Validates the route by discarding points that are not checked
     */
    public void filter() {
        // Removing through the iterator rather than the list lets the loop keep going over the
        // same list.
        for (Iterator<_Point> points = Points.iterator(); points.hasNext(); ){
            if (!points.next().getChecked()) {
                points.remove();
            }
        }
    }
}
