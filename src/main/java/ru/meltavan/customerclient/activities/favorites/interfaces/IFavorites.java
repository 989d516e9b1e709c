/*
 * Receives a picked favorite as a type key, "address" or "route", plus its JSON.
 */
package ru.meltavan.customerclient.activities.favorites.interfaces;

public interface IFavorites {

    String FAVORITE_REQUEST_EXTRA_ADDRESS = "address";
    String FAVORITE_REQUEST_EXTRA_ROUTE = "route";

    void setResult(String type, String jsonObject);

}
