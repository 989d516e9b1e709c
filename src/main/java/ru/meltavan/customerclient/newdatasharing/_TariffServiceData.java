/*
 * Carries a list of _Service specs, created empty, and a keyword-discount flag, both exposed only
 * through getters.
 */
package ru.meltavan.customerclient.newdatasharing;

import ru.meltavan.customerclient.systemextensions.linq.QueryList;

public class _TariffServiceData {
    private boolean KeywordDiscount;
    public QueryList<_Service> getSpecs() {
        return Specs;
    }

    public boolean isKeywordDiscount() {
        return KeywordDiscount;
    }

    QueryList<_Service> Specs = new QueryList<>();
}
