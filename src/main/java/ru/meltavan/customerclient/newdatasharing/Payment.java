/*
 * Describes one payment history record whose fields Gson maps to the JSON keys named in
 * @SerializedName. The date is kept as the raw ISO-style string. getDate turns it into a display
 * form, and getDateTime parses it through the HistoryModel override. Setters and getters pass the
 * other values through unchanged.
 */
package ru.meltavan.customerclient.newdatasharing;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.meltavan.customerclient.data.database.interfaces.HistoryModel;
import ru.meltavan.customerclient.systemextensions.DateTime;

public class Payment extends HistoryModel
{
	@Expose
	@SerializedName("ID")
	private Integer iD;
	@Expose
	@SerializedName("Date")
	private String date;
	@Expose
	@SerializedName("Type")
	private Type type;
	@Expose
	@SerializedName("Sum")
	private Double sum;
	@Expose
	@SerializedName("Currency")
	private String currency;
	@Expose
	@SerializedName("Contractor")
	private String contractor;
	@Expose
	@SerializedName("Comment")
	private String comment;
	@Expose
	@SerializedName("BalanceBefore")
	private Double balanceBefore;
	@Expose
	@SerializedName("TransactionType")
	private String transactionType;

	/**
	 * Reformats the raw "yyyy-MM-dd'T'HH:mm:ss" string as "dd.MM.yyyy HH:mm". An empty date is
	 * first replaced, in the field itself, by the current time in that pattern, so later calls and
	 * getDateTime see that value. The string must contain a "T", because the time half is read
	 * from index 1.
	 */
	public String getDate() {
		if (TextUtils.isEmpty(date)) {
			date = DateTime.Now().toString("yyyy-MM-dd'T'HH:mm:ss");
		}
		String[] dateTimeSplitted = date.split("T");
		String[] datePartsSplited = dateTimeSplitted[0].split("-");
		String datePart = "";
		// Walks the date parts from last to first, so "yyyy-MM-dd" becomes "dd.MM.yyyy".
		for (int i = datePartsSplited.length - 1; i >= 0; i--) {
			if (!TextUtils.isEmpty(datePart)) {
				datePart += ".";
			}
			datePart += datePartsSplited[i];
		}
		String[] timePartsSplitted = dateTimeSplitted[1].split(":");
		String timePart = "";
		// Stops one short of the end, which drops the seconds: "HH:mm:ss" becomes "HH:mm", and a
		// lone "HH" yields an empty time part.
		for (int i = 0; i < timePartsSplitted.length - 1; i++) {
			if (!TextUtils.isEmpty(timePart)) {
				timePart += ":";
			}
			timePart += timePartsSplitted[i];
		}

		return String.format("%s %s", datePart, timePart);
	}

	@Override
	public DateTime getDateTime() {
		// Parses the stored string as it is, not the reformatted text from getDate.
		return DateTime.fromString(date, "yyyy-MM-dd'T'HH:mm:ss");
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Double getSum() {
		return sum;
	}

	public void setSum(Double sum) {
		this.sum = sum;
	}

	public Double getBalanceBefore() {
		return balanceBefore;
	}

	public void setBalanceBefore(Double balanceBefore) {
		this.balanceBefore = balanceBefore;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getContractor() {
		return contractor;
	}

	public void setContractor(String contractor) {
		this.contractor = contractor;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public int getID() {
		return iD;
	}

	public void setID(Integer ID) {
		this.iD = ID;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
}
