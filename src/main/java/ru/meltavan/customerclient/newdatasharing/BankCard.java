/*
 * Holds one bank card entry: an enabled flag, the service it belongs to as a NameId pair, a
 * display name, an ID and a reference ID. Only the enabled flag and the reference ID can change
 * after construction. The no-argument constructor leaves the flag false and every reference null.
 */
package ru.meltavan.customerclient.newdatasharing;

public class BankCard
{
    private boolean IsEnabled;
    private NameId Service;
    private String Name;
    private String ID;
	private String ReferenceID;

    public boolean isEnabled(){
        return IsEnabled;
    }

    public BankCard(boolean isEnabled, NameId service, String name, String ID, String referenceID) {
        IsEnabled = isEnabled;
        Service = service;
        Name = name;
        this.ID = ID;
        this.ReferenceID = referenceID;
    }

    public BankCard() {}

	public void setReferenceID(String referenceID) {
		ReferenceID = referenceID;
	}

    public String getReferenceID()
	{
		return ReferenceID;
	}

	public NameId getService() {
        return Service;
    }

    public String getName() {
        return Name;
    }

    public String getID() {
        return ID;
    }

    public void setIsEnabled(boolean isEnabled) {
        IsEnabled = isEnabled;
    }
}
