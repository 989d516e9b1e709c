/*
 * Provides fixed lists of named map points, railway stations and airports, for a city given as a
 * string code. Each call builds fresh points and returns them in a new ArrayList, so callers may
 * change the list without affecting later calls. Unknown codes yield an empty list rather than
 * null.
 */
package ru.meltavan.customerclient.data.pointcollections;

import java.util.ArrayList;
import java.util.Arrays;

import ru.meltavan.customerclient.domain.models.sedi.LatLong;
import ru.meltavan.customerclient.newdatasharing._Point;

public class TransportCollection {

    /**
     * Code "1" gives nine stations, "2" gives five, and any other code falls to default; the
     * switch on a String throws NullPointerException if city is null.
     */
    public static ArrayList<_Point> getTrainPoints(String city) {
        _Point[] points;

        switch (city)
        {
            case "1":
                // Each entry pairs a display name with a coordinate pair, and the order here is
                // the order of the returned list.
                points = new _Point[] {
                        new _Point("Белорусский вокзал", new LatLong (55.7768974, 37.5813255),false),
                        new _Point("Казанский вокзал", new LatLong (55.7737923, 37.6570778),false),
                        new _Point("Киевский вокзал", new LatLong (55.7432632, 37.5665741),false),
                        new _Point("Курский вокзал", new LatLong (55.7576218, 37.6607666),false),
                        new _Point("Ленинградский вокзал", new LatLong (55.7765312, 37.6551781),false),
                        new _Point("Павелецкий вокзал", new LatLong (55.7298279, 37.6389351),false),
                        new _Point("Рижский вокзал", new LatLong (55.7934904, 37.633152),false),
                        new _Point("Савеловский вокзал", new LatLong (55.794267, 37.5858954),false),
                        new _Point("Ярославский вокзал", new LatLong (55.7770042, 37.6571884),false)
                 };
                break;
            case "2":
                points = new _Point[] {
                        new _Point("Балтийский вокзал", new LatLong (59.907723, 30.29885),false),
                        new _Point("Витебский вокзал", new LatLong (59.920955, 30.32893),false),
                        new _Point("Ладожский вокзал", new LatLong (59.931109, 30.439826),false),
                        new _Point("Московский вокзал", new LatLong (59.929159, 30.360055),false),
                        new _Point("Финляндский вокзал", new LatLong (59.955982, 30.355729),false)
                 };
                break;
            default:
                points = new _Point[] { };
                break;
        }

        // Arrays.asList returns a fixed-size view of the array, so it is copied into an ArrayList
        // to make the result resizable; an empty array gives an empty list.
        return new ArrayList<_Point>(Arrays.asList(points));
    }

    /**
     * Works like getTrainPoints: code "1" gives four points, "2" gives one, and other codes give
     * an empty list.
     */
    public static ArrayList<_Point> getAirportPoints(String city) {

        _Point[] points;
        switch (city)
        {
            case "1":
                points = new _Point[] {
                        new _Point("Аэропорт Шереметьево",new LatLong (55.9706102, 37.3987507),false) ,
                        new _Point("Аэропорт Домодедово",new LatLong (55.4148409, 37.8989626),false),
                        new _Point("Аэропорт Внуково",new LatLong (55.6040788, 37.2885731),false),
                        new _Point("Аэропорт Жуковский",new LatLong (55.561589, 38.1172029),false)
                };
                break;
            case "2":
                points = new _Point[] {
                        new _Point("Единый пассажирский терминал Пулково", new LatLong (59.799963, 30.271598), false)
                };
                break;
            default:
                points = new _Point[] { };
                break;
        }

        return new ArrayList<_Point>(Arrays.asList(points));
    }
}
