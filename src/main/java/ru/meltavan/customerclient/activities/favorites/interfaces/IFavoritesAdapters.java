/*
 * Callbacks through which the favorite adapters return a picked item's JSON and ask for a reload.
 */
package ru.meltavan.customerclient.activities.favorites.interfaces;

public interface IFavoritesAdapters{

    void setResult(String type, String jsonObject);
    void reloadAdapter();

}
