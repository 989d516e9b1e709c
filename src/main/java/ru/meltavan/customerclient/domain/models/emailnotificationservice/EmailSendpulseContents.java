/*
 * Gson model of an email body with html, text, subject, a sender object and a recipient array,
 * each written under the JSON key in its annotation. The constructor builds the sender as a
 * two-key map and the recipient list as a single map, so Gson serializes them as JSON objects;
 * setters can replace any field afterwards.
 */
package ru.meltavan.customerclient.domain.models.emailnotificationservice;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class EmailSendpulseContents {

    @SerializedName("html")
    private String html;

    @SerializedName("text")
    private String text;

    @SerializedName("subject")
    private String subject;

    @SerializedName("from")
    private HashMap<String,String> from;

    @SerializedName("to")
    private HashMap<String,String>[] to;

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public HashMap<String,String> getFrom() {
        return from;
    }

    public void setFrom(HashMap<String,String> from) {
        this.from = from;
    }

    public HashMap<String,String>[] getTo() {
        return to;
    }

    public void setTo(HashMap<String,String>[] to) {
        this.to = to;
    }

    public EmailSendpulseContents(String html,
                                  String text,
                                  String subject,
                                  String fromName,
                                  String fromEmail,
                                  String toName,
                                  String toEmail){
        this.html = html;
        this.text = text;
        this.subject = subject;
        // Sender and recipient maps both use the keys "Name" and "email", with that exact casing.
        from = new HashMap<>();
        from.put("Name",fromName);
        from.put("email",fromEmail);
        // Java cannot create a generic array, so a raw HashMap array and raw map are used, which
        // the compiler accepts with an unchecked warning.
        to = new HashMap[1];
        HashMap map = new HashMap<String,String>();
        map.put("Name", toName);
        map.put("email", toEmail);
        // The constructor always yields exactly one recipient; setTo can replace the array.
        to[0] = map;
    }
}
