/*
 * Binds hourly or daily forecast records into the rows of a list of detail cards, choosing the
 * data set by comparing forecastType with the hour and day fragment tags. The constructor caches
 * localized labels once. getView then inflates or reuses a row and fills it from a DataHour or
 * DataDay. On each bind it converts the stored Fahrenheit, inch and millibar values into the units
 * picked by the constructor flags and by preferences read at that moment. A tap on a row's detail
 * target opens a lazily created WeatherDetailDialogs for the same record, passing along the
 * adapter's offset, time zone and moon phase.
 */
package com.brinera.daily.weather.forecast.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinera.daily.weather.forecast.R;
import com.brinera.daily.weather.forecast.fragments.WeatherDetailDialogs;
import com.brinera.daily.weather.forecast.models.Precipitation;
import com.brinera.daily.weather.forecast.models.Pressure;
import com.brinera.daily.weather.forecast.models.weather.DataDay;
import com.brinera.daily.weather.forecast.models.weather.DataHour;
import com.brinera.daily.weather.forecast.util.DateUtils;
import com.brinera.daily.weather.forecast.util.WeatherUtils;
import com.brinera.daily.weather.forecast.weather.AppConstants;
import com.utility.SharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DetailsAdapter extends BaseAdapter {

	/**
	 * Elements are cast to DataHour in getView and in the click handler, so this list must hold
	 * only that type.
	 */
	private ArrayList<Object> hourlyItems;
	/**
	 * Elements are cast to DataDay wherever they are read, so this list must hold only that type.
	 */
	private ArrayList<Object> dailyItems;
	/**
	 * Passed to DateUtils for every time and full-date string, and handed on to the detail dialog.
	 */
	private int timeOffset = 0;
	/**
	 * Parsed as a double for hourly rows only, so it must stay a numeric string; daily rows read
	 * each day's own moon phase instead.
	 */
	private String moonPhase = "0";

	/**
	 * Compared with AppConstants.dayFragmentTag and hourFragmentTag to decide which list the rows
	 * and the dialog read from.
	 */
	private String forecastType;
    private Context context;
	/**
	 * Used only for the daily date line and the detail dialog; the other times go through
	 * timeOffset.
	 */
	private String timeZone = "";
	private boolean useFahrenheit;
	private boolean use12HourClock;

	private String cloudCoverLabel = "";
	private String precipitationLabel = "";
	private String windChillLabel = "";
	private String moonPhasesLabel = "";
	private String windSpeedLabel = "";
	private String humidityLabel = "";
	private String dewPointLabel = "";
	private String pressureLabel = "";
	private String uvIndexLabel = "";
	private String windDirectionLabel = "";
    /**
     * Created on the first tap and then reused for every later tap on any row.
     */
    private WeatherDetailDialogs detailDialogs;

	public DetailsAdapter(Context context, ArrayList<Object> hourlyItems, ArrayList<Object> dailyItems,
						  String timeZone, int timeOffset, String forecastType, boolean useFahrenheit, boolean use12HourClock) {

		this.context = context;
		this.hourlyItems = hourlyItems;
		this.dailyItems = dailyItems;
		this.timeOffset = timeOffset;
		this.timeZone = timeZone;
		this.forecastType = forecastType;
		this.useFahrenheit = useFahrenheit;
		this.use12HourClock = use12HourClock;

       // 获取详情界面文字描述
		cloudCoverLabel = context.getString(R.string.lbl_cloud_cover).replace(":", " ");
		// Each colon becomes a space, so "Humidity:" becomes "Humidity " and the value appended in
		// getView follows after a space.
		precipitationLabel = context.getString(R.string.details_weather_precipitation).replace(":", " ");
		windChillLabel = context.getString(R.string.details_weather_wind_chill).replace(":", " ");
		moonPhasesLabel = context.getString(R.string.lbl_moon_phases).replace(":", " ");
		windSpeedLabel = context.getString(R.string.details_weather_wind_speed).replace(":", " ");
		humidityLabel = context.getString(R.string.details_weather_humidity).replace(":", " ");
		dewPointLabel = context.getString(R.string.details_weather_dew_point).replace(":", " ");
		pressureLabel = context.getString(R.string.details_weather_pressure).replace(":", " ");
		uvIndexLabel = context.getString(R.string.uv_index_str).replace(":", " ");
		windDirectionLabel = context.getString(R.string.details_weather_wind_direct).replace(":", " ");
	}

	/**
	 * Read only by hourly rows and the detail dialog. Rows that are already visible show the new
	 * phase only after they are bound again.
	 */
	public void setMoonPhase(String moonPhase) {
		this.moonPhase = moonPhase;
	}

	@Override
	public int getCount() {
		// Any forecastType other than the day tag counts the hourly list, while getView binds data
		// only for the hour and day tags.
		return forecastType.equals(AppConstants.dayFragmentTag) ? dailyItems.size() : hourlyItems.size();
	}

	@Override
	public Object getItem(int position) {
		return forecastType.equals(AppConstants.dayFragmentTag) ? dailyItems.get(position) : hourlyItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position reports type 0, so getView always takes the branch that inflates and
		// binds the detail row.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DetailsViewHolder holder;
		if (getItemViewType(position) == 1) {
			holder = convertView == null ? new DetailsViewHolder() : (DetailsViewHolder) convertView.getTag();
			holder.container.setBackgroundDrawable(null);
		} else {
			// A new row inflates the layout and caches each child view in a holder stored as its
			// tag. A reused row just reads the holder back, which avoids repeated findViewById
			// lookups.
			if (convertView == null) {
				holder = new DetailsViewHolder();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_list_details_wethear, parent, false);
				holder.timeText = (TextView) convertView.findViewById(R.id.tvTimeHour);
				holder.dateText = (TextView) convertView.findViewById(R.id.tvDateHourly);
				holder.humidityText = (TextView) convertView.findViewById(R.id.tvHumidity);
				holder.rainChanceText = (TextView) convertView.findViewById(R.id.tvRainChanceValueDetail);
				holder.rainChanceIcon = (ImageView) convertView.findViewById(R.id.ivIconRainChanceDetail);
				holder.precipitationText = (TextView) convertView.findViewById(R.id.tvPrecipitation);
				holder.windSpeedText = (TextView) convertView.findViewById(R.id.tvWidSpeed);
				holder.windChillText = (TextView) convertView.findViewById(R.id.tvWillChill);
				holder.dewPointText = (TextView) convertView.findViewById(R.id.tvDewPoint);
				holder.cloudCoverText = (TextView) convertView.findViewById(R.id.tvCloudCover);
				holder.ozoneText = (TextView) convertView.findViewById(R.id.tv_ozone);
				holder.pressureText = (TextView) convertView.findViewById(R.id.tvPressure);
				holder.weatherIcon = (ImageView) convertView.findViewById(R.id.ivWeather);
				holder.weatherDayIcon = (ImageView) convertView.findViewById(R.id.ivWeatherDay);
				holder.temperatureText = (TextView) convertView.findViewById(R.id.tvTemperature);
				holder.minTemperatureText = (TextView) convertView.findViewById(R.id.tvMinTemperature);
				holder.maxTemperatureText = (TextView) convertView.findViewById(R.id.tvMaxTemperature);
				holder.windDirectionText = (TextView) convertView.findViewById(R.id.tvWindDrect);
				holder.dayText = (TextView) convertView.findViewById(R.id.tvDay);
				holder.summaryText = (TextView) convertView.findViewById(R.id.tv_summary_item);
				holder.temperatureType = (TextView) convertView.findViewById(R.id.tvTypeTemperature);
				holder.temperatureLayout = (LinearLayout) convertView.findViewById(R.id.llTemperature);
				holder.minMaxTemperatureLayout = (LinearLayout) convertView.findViewById(R.id.llMinMaxTemperature);
				holder.uvIndexText = (TextView) convertView.findViewById(R.id.tv_uv_index);
				holder.moonPhasesText = (TextView) convertView.findViewById(R.id.tv_moon_phases);
				holder.backgroundImage = (ImageView) convertView.findViewById(R.id.img_background);
				holder.blurBackground = convertView.findViewById(R.id.img_blur);
				holder.detailContainer = convertView.findViewById(R.id.ll_detail_weather_item);
				holder.detailClickTarget = convertView.findViewById(R.id.tv_detail_weather_item);

				convertView.setTag(holder);
			} else {
				holder = (DetailsViewHolder) convertView.getTag();
			}

			holder.blurBackground.setVisibility(View.GONE);
			holder.dateText.setVisibility(View.VISIBLE);
			// Drops trailing zeros and keeps at most three decimals: 2.0 shows as "2" and 1.23456
			// as "1.235".
			final DecimalFormat df = new DecimalFormat("#0.###");

			// A new listener is set on every bind, so a reused row opens the record at its current
			// position and not the one it first showed.
			holder.detailClickTarget.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (null == detailDialogs)
					    detailDialogs = new WeatherDetailDialogs();

					DataHour dataHour = null;
					DataDay dataDay = null;

					// Exactly one of dataHour and dataDay is non-null when forecastType matches a
					// tag; if it matches neither, both stay null.
					if (forecastType.equals(AppConstants.hourFragmentTag))
						dataHour = (DataHour) hourlyItems.get(position);
					else if (forecastType.equals(AppConstants.dayFragmentTag))
						dataDay = (DataDay) dailyItems.get(position);

					detailDialogs.showDetailItemDialog(context, dataDay, dataHour, timeOffset, timeZone, moonPhase);
				}
			});

			// The wind text starts with its label, and the three builders are trimmed before
			// display, which drops stray leading or trailing spaces.
			StringBuilder windDirection = new StringBuilder();
			windDirection.append(windDirectionLabel);
			StringBuilder probability = new StringBuilder();
			StringBuilder moonPhaseName = new StringBuilder();


			if (forecastType.equals(AppConstants.hourFragmentTag)) {
				DataHour hour = (DataHour) hourlyItems.get(position);

				holder.dayText.setVisibility(View.GONE);
				holder.temperatureLayout.setVisibility(View.VISIBLE);
				holder.minMaxTemperatureLayout.setVisibility(View.GONE);

				// The precipitation type picks the rain or snow drawable for the chance icon.
				holder.rainChanceIcon.setImageResource(WeatherUtils.isRain(context, hour.getPrecipType()) ? R.drawable.ic_rain_probability : R.drawable.ic_snow_probability);
				try {
					// A null probability counts as "0". Rounded as on the hourly strip, so "0.356"
					// gives 36.
					probability.append(Math.round(Float.parseFloat(hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability()) * 100));
				} catch (NumberFormatException e) {
					// An unparseable value yields " 0%", and the trim before display turns it into
					// "0%".
					probability.append(" 0");
				}
				probability.append("%");

				holder.summaryText.setMaxLines(2);
				holder.summaryText.setText(WeatherUtils.getLocalizedSummary(hour.getSummary(), context));

				// The model stores Fahrenheit, so values are shown as they are when useFahrenheit
				// is set and converted to Celsius otherwise. The wind-chill line shows the
				// apparent temperature.
				if (useFahrenheit) {
					holder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(hour.getDewPoint())));
					holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
					holder.temperatureType.setText("F");
					holder.windChillText.setText(windChillLabel + String.valueOf(Math.round(hour.getApparentTemperature())));
				} else {
					holder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getDewPoint()))));
					holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()))));
					holder.temperatureType.setText("C");
					holder.windChillText.setText(windChillLabel + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hour.getApparentTemperature()))));
				}

				// Intensity is stored in inches. The default preference is mm, which converts it;
				// any other stored value shows inches.
				if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())
						.equals(Precipitation.mm.toString())) {
					holder.precipitationText.setText(precipitationLabel + String.valueOf(df.format(WeatherUtils.inchToMm(hour.getPrecipIntensity()))+" "+context.getString(R.string.unit_mm)));
				} else {
					holder.precipitationText.setText(precipitationLabel + df.format(hour.getPrecipIntensity())+" "+context.getString(R.string.unit_in));
				}//     显示降雨量

				String windSpeed = WeatherUtils.formatWindSpeed(context, hour.getWindSpeed());
				holder.windSpeedText.setText(windSpeedLabel + windSpeed);//设置风速信息

				// Pressure is stored in mbar. The preference is checked against mmHg, inHg and hPa
				// in turn, and any other value, including the default, shows mbar. hPa and mbar
				// print the same rounded number.
				if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
						.equals(Pressure.mmHg.toString())) {
					holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(WeatherUtils.mbarToMmHg(hour.getPressure())))+" "+context.getString(R.string.unit_mmHg));
				} else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
						.equals(Pressure.inHg.toString())) {
					holder.pressureText.setText(pressureLabel + String.valueOf(new DecimalFormat("#0.00").format(WeatherUtils.mbarToInHg(hour.getPressure())))+" "+context.getString(R.string.unit_inHg));
				} else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
						.equals(Pressure.hPa.toString())) {
					holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(hour.getPressure()))+" "+context.getString(R.string.unit_hPa));
				} else {
					holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(hour.getPressure()))+" "+context.getString(R.string.unit_mbar));
				}//显示气压信息

				// The cast truncates, so 6.8 shows as UV 6.
				int uv = (int) hour.getUvIndex();
				holder.uvIndexText.setText(uvIndexLabel + uv + "");

				// The API time is in seconds and is multiplied by 1000 to get the milliseconds
				// that DateUtils takes.
				if (!use12HourClock) {
					holder.timeText.setText(DateUtils.formatWithPattern(hour.getTime() * 1000, timeOffset, "HH:mm"));
				} else {
					holder.timeText.setText(DateUtils.formatWithPattern(hour.getTime() * 1000, timeOffset, "hh:mm a"));
				}
				holder.dateText.setText(DateUtils.formatFullDate(hour.getTime() * 1000, timeOffset, context));
				// The fraction is scaled to a percent and rounded: 0.434 gives "43%". Humidity
				// below works the same way.
				holder.cloudCoverText.setText(cloudCoverLabel + Math.round(hour.getCloudCover() * 100.0) + "%");

				holder.humidityText.setText(humidityLabel + Math.round(hour.getHumidity() * 100.0) + "%");

				// The ozone value is shown as it is with the Dobson unit, and no label in front.
				holder.ozoneText.setText(hour.getOzone() + " "+context.getString(R.string.unit_dobson));

				int weatherIcon = WeatherUtils.getWeatherIconResource(hour.getSummary(), hour.getIcon());

				windDirection.append(WeatherUtils.getWindDirectionName(hour.getWindBearing(), context));

				// Hourly rows all show the adapter-wide moon phase; a value that does not parse as
				// a double throws here.
				moonPhaseName.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));
				holder.weatherIcon.setImageResource(weatherIcon);
				holder.weatherDayIcon.setVisibility(View.GONE);
			}

			// The daily row swaps the single temperature for the min/max layout and uses
			// weatherDayIcon in place of weatherIcon.
			if (forecastType.equals(AppConstants.dayFragmentTag)) {
				DataDay day = (DataDay) dailyItems.get(position);

				holder.dayText.setVisibility(View.VISIBLE);
				holder.temperatureLayout.setVisibility(View.GONE);
				holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);

				holder.rainChanceIcon.setImageResource(WeatherUtils.isRain(context, day.getPrecipType()) ? R.drawable.ic_rain_probability : R.drawable.ic_snow_probability);
				try {
					// A null probability counts as "0"; for example "0.7" gives 70.
					String prec = day.getPrecipProbability() == null ? "0" : day.getPrecipProbability();
					probability.append(Math.round(Float.parseFloat(prec) * 100));
				} catch (NumberFormatException e) {
					probability.append(" 0");
				}
				probability.append("%");

				holder.summaryText.setText(WeatherUtils.getLocalizedSummary(day.getSummary(), context));

				// The wind-chill line uses the day's maximum apparent temperature.
				if (useFahrenheit) {
					holder.windChillText.setText(windChillLabel + String.valueOf(Math.round(day.getApparentTemperatureMax())));
					holder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(day.getDewPoint())));
					holder.maxTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMax())));
					holder.minTemperatureText.setText(String.valueOf(Math.round(day.getTemperatureMin())));
				} else {
					holder.windChillText.setText(windChillLabel + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getApparentTemperatureMax()))));
					holder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getDewPoint()))));
					holder.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMax()))));
					holder.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(day.getTemperatureMin()))));
				}

				if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())
						.equals(Precipitation.mm.toString())) {
					holder.precipitationText.setText(precipitationLabel + String.valueOf(df.format(WeatherUtils.inchToMm(day.getPrecipIntensity()))+" "+context.getString(R.string.unit_mm)));
				} else {
					holder.precipitationText.setText(precipitationLabel + df.format(day.getPrecipIntensity())+" "+context.getString(R.string.unit_in));
				}//降雨量

				String windSpeed = WeatherUtils.formatWindSpeed(context, day.getWindSpeed());
				holder.windSpeedText.setText(windSpeedLabel + windSpeed); //风速

				if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
						.equals(Pressure.mmHg.toString())) {
					holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(WeatherUtils.mbarToMmHg(day.getPressure())))
							+ " "+context.getString(R.string.unit_mmHg));
				} else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
						.equals(Pressure.inHg.toString())) {
					holder.pressureText.setText(pressureLabel + String.valueOf(new DecimalFormat("#0.00").format(WeatherUtils.mbarToInHg(day.getPressure())))
							+ " "+context.getString(R.string.unit_inHg));
				} else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())
						.equals(Pressure.hPa.toString())) {
					holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(day.getPressure()))+ " "+context.getString(R.string.unit_hPa));
				} else {
					holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(day.getPressure()))+ " "+context.getString(R.string.unit_mbar));
				}

				int uv = (int) day.getUvIndex();
				holder.uvIndexText.setText(uvIndexLabel + uv + "");

				holder.cloudCoverText.setText(cloudCoverLabel + Math.round(day.getCloudCover() * 100.0) + "%");
				// The date line is formatted with the zone name, while the time line shows the
				// full date through timeOffset.
				String date = WeatherUtils.formatDate(day.getTime() * 1000L, timeZone, context);
				// It is made visible above but then cleared and hidden, so daily rows never show
				// dayText.
				holder.dayText.setText("");
				holder.dayText.setVisibility(View.GONE);
				holder.dateText.setText(date);
				holder.timeText.setText(DateUtils.formatFullDate(day.getTime() * 1000, timeOffset, context));
				holder.humidityText.setText(humidityLabel + Math.round(day.getHumidity() * 100.0) + "%");
				holder.temperatureText.setVisibility(View.GONE);
				holder.ozoneText.setText(day.getOzone() + " "+context.getString(R.string.unit_dobson));
				int weatherIcon = WeatherUtils.getWeatherIconResource(day.getSummary(), day.getIcon());
				windDirection.append(WeatherUtils.getWindDirectionName(day.getWindBearing(), context));
				// Each day reads its own moon phase string, which must parse as a double.
				moonPhaseName.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(day.getMoonPhase()), context));

				holder.weatherDayIcon.setImageResource(weatherIcon);
				holder.weatherIcon.setVisibility(View.GONE);
			}

			// Shared by both branches: the builders filled above are trimmed and written to the
			// row.
			holder.windDirectionText.setText(windDirection.toString().trim());
			holder.rainChanceText.setText(probability.toString().trim());
			holder.moonPhasesText.setText(moonPhasesLabel + moonPhaseName.toString().trim());//月相信息
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so a recycled row is bound again without new lookups. Fields
	 * left unset by getView stay null.
	 */
	public class DetailsViewHolder {
		ViewGroup container;
        View detailContainer;
        View detailClickTarget;
		View blurBackground;
		TextView timeText;
		TextView dateText;
		TextView humidityText;
		TextView rainChanceText;
		ImageView rainChanceIcon;
		TextView precipitationText;
		TextView windSpeedText;
		TextView windChillText;
		TextView dewPointText;
		TextView temperatureType;
		TextView cloudCoverText;
		TextView ozoneText;
		TextView pressureText;
		TextView temperatureText;
		TextView minTemperatureText;
		TextView maxTemperatureText;
		TextView windDirectionText;
		TextView dayText;
		TextView summaryText;
		TextView moonPhasesText;
		TextView uvIndexText;
		ImageView weatherIcon;
		ImageView weatherDayIcon;
		ImageView backgroundImage;
		LinearLayout temperatureLayout;
		LinearLayout minMaxTemperatureLayout;
	}
}
