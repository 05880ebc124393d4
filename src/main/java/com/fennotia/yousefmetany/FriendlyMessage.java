/*
 * Chat message model that Firebase maps to and from stored fields, which is why it has a public
 * no-arg constructor and getter/setter pairs. The send time is kept as a "yyyy-MM-dd HH:mm:ss"
 * string in dt_send. _get_dt_send_date1 parses that string, and the two string methods format the
 * parsed Date for display. The full constructor leaves id null, so id has to be supplied with
 * setId.
 */
package com.fennotia.yousefmetany;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FriendlyMessage {

    private String id;
    private String text;
    private String name;
    private String photoUrl;
    private String imageUrl;
    public String phone_sender;
    public String dt_send;
    public String dt_read;
    public String msg_type;

    public FriendlyMessage() { }

    public FriendlyMessage(String text, String name, String photoUrl, String imageUrl, String dt_send, String phone_sender, String msg_type) {
        this.text = text;
        this.name = name;
        this.photoUrl = photoUrl;
        this.imageUrl = imageUrl;
        this.dt_send = dt_send;
        this.phone_sender = phone_sender;
        this.msg_type = msg_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    /**
     * Parses in the device's default time zone. A null, empty or unparsable dt_send yields the
     * current time instead of throwing, so callers always receive a Date.
     */
    public Date _get_dt_send_date1() {
        try {
            if (dt_send == null || dt_send.equals("")) return new Date();
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(dt_send);
        } catch (Exception ex) {
            return new Date();
        }
    }

    /**
     * A missing dt_send gives "" rather than the current time that _get_dt_send_date1 would
     * return, but an unparsable value is shown as the current time. A stored time of 14:07:00
     * prints as 2:07 PM.
     */
    public String _get_dt_send_str1() {
        try {
            if (dt_send == null || dt_send.equals("")) return "";

            return new SimpleDateFormat("yyyy/MM/dd h:mm a", Locale.ENGLISH).format(_get_dt_send_date1());
        } catch (Exception ex) {
            return "";
        }
    }

    // time only for messages younger than 24 hours, full date otherwise
    public String _get_dt_send_str2() {
        try {
            if (dt_send == null || dt_send.equals("")) return "";

            Date date1 = _get_dt_send_date1();
            Date date2 = Calendar.getInstance().getTime();
            long diff_ms = date2.getTime() - date1.getTime();
            // toHours truncates, so a message sent 23 h 59 min ago counts as 23 hours and shows
            // the time only. A send time in the future gives a negative difference and also shows
            // the time only.
            long diff_h = TimeUnit.MILLISECONDS.toHours(diff_ms);
            SimpleDateFormat sdf;
            if (diff_h < 24) sdf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            else sdf = new SimpleDateFormat("yyyy/MM/dd h:mm a", Locale.ENGLISH);
            return sdf.format(date1);
        } catch (Exception ex) {
            return "";
        }
    }

}
