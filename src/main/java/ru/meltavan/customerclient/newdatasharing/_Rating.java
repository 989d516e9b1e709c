/*
 * Holds a rating as a comment and an integer rate. No range check is made on the rate.
 */
package ru.meltavan.customerclient.newdatasharing;

public class _Rating 
{
	public _Rating(String Comment, int Rate)
	{
		this.Comment = Comment;
		this.Rate = Rate;
	}
	
	public _Rating()
	{

	}
	
	private String Comment;
	private int Rate;

	public String getComment() 
	{
		return Comment;
	}
	
	public void setComment(String comment) 
	{
		Comment = comment;
	}
	
	public int getRate() 
	{
		return Rate;
	}
	
	public void setRate(int rate) 
	{
		Rate = rate;
	}
}
