package ru.meltavan.customerclient.newdatasharing;

/**
 * A bill: its status and the page where it is paid.
 */
public class _Bill
{
	private Status Status;
	private String PayUrl;

	public Status getStatus()
	{
		return Status;
	}

	public String getPayUrl()
	{
		return PayUrl;
	}
}
