package ru.meltavan.customerclient.systemextensions.linq;

/**
 * A test on one item of a QueryList.
 */
public interface IWhere<T>
{
    boolean Condition(T item);
}
