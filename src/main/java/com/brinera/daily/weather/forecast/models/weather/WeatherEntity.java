/*
 * Root of a stored forecast: Gson builds it from the weather server's answer, and
 * ApplicationModules keeps it as JSON per place. Only updatedTime and addressFormatted have
 * setters, so they are the only fields code can change after parsing.
 */
package com.brinera.daily.weather.forecast.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A forecast as the weather server sends it (Dark Sky shape), with the time it was fetched and the
 * place it belongs to.
 */
public class WeatherEntity implements Serializable {
    private String timezone;
    /**
     * A string, so a numeric offset in the JSON is kept as its text.
     */
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private long updatedTime;
    private String addressFormatted;

    public String getTimezone() {
        return timezone;
    }

    /**
     * Hours from UTC, as sent.
     */
    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    /**
     * These wrappers follow the nesting of the JSON, where each block holds its entries under
     * data.
     */
    public static class Hourly implements Serializable {
        private ArrayList<DataHour> data;

        public ArrayList<DataHour> getData() {
            return data;
        }
    }

    public static class Daily implements Serializable {
        private ArrayList<DataDay> data;

        public ArrayList<DataDay> getData() {
            return data;
        }
    }
}
