/*
 * Describes a radar option by a title, a type string, and two int icon values for normal and
 * active states, all set by the constructor.
 */
package com.brinera.daily.weather.forecast.models.radar;

public class RadarType
{

    public String title = "";

    public String type = "";

    public int icon = 0;

    public int iconActive = 0;

    public RadarType(String title, String type, int icon, int iconActive)
    {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
