/*
 * Pairs a name with an ID, with an optional _Cost, and hands the ID back in a normalised form.
 */
package ru.meltavan.customerclient.newdatasharing;

public class NameId
{
	public NameId(String Name, String ID)
	{
		this.Name = Name;
		this.ID = ID;
	}

	public NameId(String Name, String ID, _Cost Cost)
	{
		this.Name = Name;
		this.ID = ID;
		this.Cost = Cost;
	}

	public NameId()
	{

	}

    /**
     * Copies only Name and ID, so the copy's Cost stays null. Reading copy.getID() also turns a
     * null ID on the source into "".
     */
    public NameId(NameId copy) {
        this.Name = copy.getName();
        this.ID = copy.getID();
    }

    private String Name;
	private String ID;
	private _Cost Cost;

	public String getName(){
		return Name;
	}

    public void setName(String name){
        this.Name = name;
    }

	/**
	 * Stores "" in place of a null ID, then returns the value trimmed, so "  7 " gives "7".
	 */
	public String getID(){
        if (ID == null) {
            ID = "";
        }
        return !ID.isEmpty() ? ID.trim() : "";
    }

	public _Cost getCost(){
		return Cost;
	}

    public void setID(String ID) {
        this.ID = ID;
    }
}
