/*
 * Holds string constants for analytics event names and, in the nested Params class, a parameter
 * key. The class is final and has only static constants, so values are used by reference, e.g.
 * FirebaseAnalyticsEvents.FIREBASE_EVENT_SELECTED_TARIFF.
 */
package ru.meltavan.customerclient.domain.models.enums;

public final class FirebaseAnalyticsEvents {

    public static final String FIREBASE_EVENT_REGISTRATION_PHONE_INPUT = "registration_input_phone";
    public static final String FIREBASE_EVENT_REGISTRATION_SMS_KEY_INPUT = "registration_input_sms_key";

    public static final String FIREBASE_EVENT_CALCULATE_COST = "cost_calculation";
    public static final String FIREBASE_EVENT_INPUT_ADDRESS_BY_TEXT_INPUT = "text_input_address";
    public static final String FIREBASE_EVENT_INPUT_ADDRESS_BY_MAP_INPUT = "map_input_address";
    public static final String FIREBASE_EVENT_FAVORITE_ADDRESS_CHOOSED = "favorite_address_choosed";
    public static final String FIREBASE_EVENT_FAVORITE_ROUTE_CHOOSED = "favorite_route_choosed";
    public static final String FIREBASE_EVENT_DETAILS_CHOOSED = "details_choosed";

    /**
     * The event name is the same string as Params.PARAM_SELECTED_TARIFF.
     */
    public static final String FIREBASE_EVENT_SELECTED_TARIFF = "selected_tariff";

    public static final String FIREBASE_EVENT_ORDER_REGISTRATION = "order_registration";
    public static final String FIREBASE_EVENT_ORDER_CANCELATION = "order_cancelation";

    public static final String FIREBASE_EVENT_BECOME_DRIVER = "become_driver_clicked";

    /**
     * Holds parameter keys rather than event names.
     */
    public static final class Params{
        public static final String PARAM_SELECTED_TARIFF = "selected_tariff";
    }
}
