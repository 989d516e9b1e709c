package ru.meltavan.customerclient.systemextensions.linq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * An ArrayList with lookups that give null or -1 instead of throwing.
 */
public class QueryList<T> extends ArrayList<T>
{
    public QueryList()
    {
        super();
    }

    public QueryList(Collection<? extends T> items)
    {
        super(items);
    }

    public QueryList(T[] items)
    {
        super(Arrays.asList(items));
    }

    /**
     * The item at index, or null when the index is outside the list.
     */
    public T tryGet(int index)
    {
        return index >= 0 && index < size() ? get(index) : null;
    }

    /**
     * The index of the first item meeting the condition, or -1 when none does.
     */
    public int getIndex(IWhere<T> where)
    {
        for (int i = 0; i < size(); i++)
        {
            if (where.Condition(get(i)))
                return i;
        }
        return -1;
    }
}
