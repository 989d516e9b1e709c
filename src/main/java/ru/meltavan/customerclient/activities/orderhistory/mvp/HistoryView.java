/*
 * Declares the order-history screen's display operations: render a queried list of orders, toggle
 * a refresh indicator, take a route from history, and show an error message.
 */
package ru.meltavan.customerclient.activities.orderhistory.mvp;

import ru.meltavan.customerclient.domain.models.sedi.order.Order;
import ru.meltavan.customerclient.newdatasharing._Route;
import ru.meltavan.customerclient.systemextensions.linq.QueryList;

public interface HistoryView {
    void showOrders(QueryList<Order> orders);
    void showRefreshIndicator();
    void hideRefreshIndicator();
    void setRouteFromHistory(_Route route);
    void showError(String message);
}
