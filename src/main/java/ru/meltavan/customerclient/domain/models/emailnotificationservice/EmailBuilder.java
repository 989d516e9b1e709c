/*
 * Loads an HTML template asset into a string when constructed, then swaps fixed sample text in it
 * for HTML-escaped trip details and returns the result Base64-encoded. If reading the asset fails,
 * the constructor only prints the error and mEmail stays null, so setDataToEmail and
 * buildBase64EncodedEmail depend on a successful load. Route stops are appended to the
 * caller-supplied StringBuilder, which is never cleared here, so a second setDataToEmail call
 * appends the stops again.
 */
package ru.meltavan.customerclient.domain.models.emailnotificationservice;

import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import ru.meltavan.customerclient.data.network.apiproviders.BaseUrlsKt;

public class EmailBuilder {

    private StringBuilder mContenBuilder;
    private String mEmail;

    public EmailBuilder(StringBuilder contenBuilder, AssetManager assets, String templateName) {
        mContenBuilder = contenBuilder;
        try{
            InputStream is = assets.open(templateName);
            // The whole asset is read in one call into a buffer sized by available().
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Bytes are decoded with the platform default charset.
            mEmail = new String(buffer);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public void setDataToEmail(
            String colorHex,
            String clientName,
            String summa,
            String timeForDriveToClient,
            String route,
            String distance,
            String driverName,
            String carModel,
            String carNumber,
            String driver_id){

        // String.replace swaps every literal occurrence of the sample text, and each value is
        // HTML-escaped first so characters such as < and & become entities.
        mEmail = mEmail.replace("#000000",TextUtils.htmlEncode(colorHex));
        mEmail = mEmail.replace("клиент",TextUtils.htmlEncode(clientName));
        mEmail = mEmail.replace("150",TextUtils.htmlEncode(summa));
        // The escaped distance gets a metres suffix, e.g. "850" becomes "850 метров".
        mEmail = mEmail.replace("12 километров", TextUtils.htmlEncode(distance) + " метров");
        mEmail = mEmail.replace("1 час 24 минуты",TextUtils.htmlEncode(timeForDriveToClient));
        mEmail = mEmail.replace("Hyondai",TextUtils.htmlEncode(carModel));
        mEmail = mEmail.replace("Таксист",TextUtils.htmlEncode(driverName));

        // Stops are separated by ':', e.g. "A:B" gives two list items; an empty route still gives
        // one empty item.
        String[] stops = route.split(":");
        for (String stop : stops) {
            mContenBuilder.append("<li style=\"font-size: 16px; line-height: 21px; text-align: left;\">");
            mContenBuilder.append(TextUtils.htmlEncode(stop));
            mContenBuilder.append("</li>");
        }

        mEmail = mEmail.replace("#route",mContenBuilder.toString());

        // The sample photo URL is replaced only for a non-empty id, which is URL-encoded and then
        // HTML-escaped for the markup.
        if(!driver_id.isEmpty()){
            mEmail = mEmail.replace(
                    "https://image.ibb.co/bBbnuJ/driver.jpg",
                    BaseUrlsKt.local("http://photos.example/handlers/app/image.ashx?type=employee&ID=") + TextUtils.htmlEncode(Uri.encode(driver_id))
            );
        }
    }

    /**
     * Base64.DEFAULT wraps output lines, and getBytes uses the default charset.
     */
    public String buildBase64EncodedEmail(){
        return Base64.encodeToString(mEmail.getBytes(),Base64.DEFAULT);
    }

    public StringBuilder getContenBuilder() {
        return mContenBuilder;
    }

    public void setContenBuilder(StringBuilder contenBuilder) {
        mContenBuilder = contenBuilder;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }
}
