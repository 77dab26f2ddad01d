package altitude.alarm.erol.apps.weather.service;

import Db.f_2;
import Db.t_2;

import E9.l_2;

import altitude.alarm.erol.apps.weather.model.currentweather.CurrentWeatherResponse;
import altitude.alarm.erol.apps.weather.model.daysweather.MultipleDaysWeatherResponse;
import altitude.alarm.erol.apps.weather.model.fivedayweather.FiveDayResponse;

/**
 * An interface for Retrofit to communicate with API
 */
public interface WeatherApiService {
    @f_2("weather")
    l_2<CurrentWeatherResponse> getCurrentWeather(
            @t_2("q") String city,
            @t_2("units") String units,
            @t_2("lang") String language,
            @t_2("appid") String apiKey
    );
    /**
     * Despite the method name, this call uses the "forecast" path and returns a FiveDayResponse,
     * so callers get whatever that model holds.
     */
    @f_2("forecast")
    l_2<FiveDayResponse> getSevenDaysWeatherHourly(
            @t_2("q") String city,
            @t_2("units") String units,
            @t_2("lang") String language,
            @t_2("appid") String apiKey
    );
    /**
     * Coordinate-based calls take lat and lon as strings and pass no language parameter, unlike
     * the city-based calls.
     */
    @f_2("onecall")
    l_2<MultipleDaysWeatherResponse> getSevenDaysWeather(
            @t_2("lat") String lat,
            @t_2("lon") String lon,
            @t_2("units") String units,
            @t_2("appid") String apiKey
    );
    /**
     * This uses the same "weather" path and response type as getCurrentWeather, but selects the
     * place by coordinates instead of city.
     */
    @f_2("weather")
    l_2<CurrentWeatherResponse> getCurrentWeatherByLoc(
            @t_2("lat") String lat,
            @t_2("lon") String lon,
            @t_2("units") String units,
            @t_2("appid") String apiKey
    );
}
