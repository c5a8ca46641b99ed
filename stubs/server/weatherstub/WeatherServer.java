// Stand-in for the app's weather server, which can't be had here: a small HTTP server on this
// machine that computes each forecast from its own table of cities and today's date.
// Start it with: java stubs/server/weatherstub/WeatherServer.java
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

public class WeatherServer {

	/** The port that the app's the_root resource names. */
	public static final int PORT = 18089;

	/** Forecasts asked for since the start, answered or not. */
	public static final AtomicInteger requests = new AtomicInteger();

	// city id -> yearly mean °C, half the yearly swing °C, rainy days in ten, mean wind km/h
	private static final Map<String, double[]> CITIES = new HashMap<String, double[]>();
	static {
		CITIES.put("7549", new double[] { 12.5, 8.0, 4, 14 }); // Paris
		CITIES.put("7552", new double[] { 15.8, 8.5, 2, 20 }); // Marseille
		CITIES.put("7537", new double[] { 12.9, 9.5, 4, 11 }); // Lyon
		CITIES.put("7580", new double[] { 14.0, 8.0, 4, 15 }); // Toulouse
		CITIES.put("7560", new double[] { 16.0, 7.5, 2, 10 }); // Nice
		CITIES.put("7558", new double[] { 12.6, 7.0, 5, 17 }); // Nantes
		CITIES.put("7577", new double[] { 11.3, 9.5, 4, 10 }); // Strasbourg
		CITIES.put("7556", new double[] { 15.5, 8.5, 2, 16 }); // Montpellier
		CITIES.put("7512", new double[] { 13.8, 7.5, 5, 13 }); // Bordeaux
		CITIES.put("7533", new double[] { 11.2, 7.5, 5, 18 }); // Lille
		CITIES.put("7516", new double[] { 11.9, 5.0, 6, 24 }); // Brest
		CITIES.put("7554", new double[] { 10.9, 9.0, 5, 13 }); // Metz
	}

	// by kind: 0 sun, 1 sunny spells, 2 cloud, 3 rain, 4 thunderstorms
	private static final String[] DAY_COND = { "Ensoleillé", "Éclaircies", "Nuageux", "Pluie", "Orages" };
	private static final String[] DAY_COND_LONG = { "Soleil toute la journée", "Alternance de nuages et d'éclaircies",
			"Ciel couvert toute la journée", "Pluie par moments", "Averses orageuses" };
	private static final String[] NIGHT_COND = { "Ciel clair", "Peu nuageux", "Nuageux", "Pluie", "Orages" };
	private static final String[] NIGHT_COND_LONG = { "Ciel clair toute la nuit", "Quelques passages nuageux",
			"Ciel couvert toute la nuit", "Pluie par moments", "Averses orageuses" };
	// the app shows drawable "w" + code
	private static final int[] DAY_ICON = { 1, 2, 3, 4, 5 };
	private static final int[] NIGHT_ICON = { 6, 7, 3, 4, 5 };
	private static final String[] WIND_DIRS = { "N", "NE", "E", "SE", "S", "SO", "O", "NO" };
	private static final String[] DAY_NAMES = { "Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi", "Dimanche" };

	public static void main(String[] args) throws IOException {
		start(PORT);
		System.out.println("Weather stub listening on localhost:" + PORT);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", WeatherServer::handle);
		server.start();
		return server;
	}

	/**
	 * Answers the city named by the query's value with a gzipped forecast, or 404 for a city
	 * that the table lacks.
	 */
	static void handle(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		String query = exchange.getRequestURI().getRawQuery();
		String cityId = query == null ? "" : query.substring(query.lastIndexOf('=') + 1);
		double[] city = CITIES.get(cityId);
		if (city == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String json = forecast(cityId, city, LocalDate.now(), LocalTime.now().getHour());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
			gzip.write(json.getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		exchange.sendResponseHeaders(200, body.size());
		exchange.getResponseBody().write(body.toByteArray());
		exchange.close();
	}

	/**
	 * The current conditions at this hour and seven days from today.
	 */
	static String forecast(String cityId, double[] city, LocalDate today, int hour) {
		Day now = new Day(cityId, city, today);
		// the day's curve: the low at midnight, the high at 15:00
		long temp = Math.round(now.low + (now.high - now.low) * (1 - Math.abs(hour - 15) / 15.0));
		double season = season(today);
		long uv = Math.round(Math.max(0, (5 + 3 * season) * (1 - now.precip / 150.0)));
		StringBuilder json = new StringBuilder();
		json.append(String.format(Locale.ROOT, "{\"current\":{\"temp\":%d,\"feels\":%d,\"cond\":\"%s\",\"icon\":\"%d\","
				+ "\"precipam\":\"%.1f\",\"wdir\":\"%s\",\"wspd\":%d,\"pressure\":\"%.1f\",\"humid\":%d,\"uv\":%d,"
				+ "\"uv_desc\":\"%s\",\"visib\":%d,\"day\":%s,\"night\":%s},\"forecast\":[",
				temp, temp - Math.round(now.wind / 10.0), DAY_COND[now.kind], DAY_ICON[now.kind],
				now.precip >= 60 ? (now.precip - 50) / 10.0 : 0.0, now.wdir, now.wind, 101.3 - now.precip / 40.0,
				Math.min(100, 55 + now.precip * 2 / 5), uv, uvDescription(uv), 20 - now.precip / 7,
				now.dayJson(), now.nightJson()));
		for (int i = 0; i < 7; i++) {
			LocalDate date = today.plusDays(i);
			Day day = i == 0 ? now : new Day(cityId, city, date);
			json.append(String.format(Locale.ROOT, "%s{\"date\":\"%s\",\"dname\":\"%s\",\"day\":%s,\"night\":%s}",
					i == 0 ? "" : ",", date.format(DateTimeFormatter.ofPattern("dd/MM")),
					DAY_NAMES[date.getDayOfWeek().getValue() - 1], day.dayJson(), day.nightJson()));
		}
		return json.append("]}").toString();
	}

	/** -1 in mid-January, 1 in mid-July. */
	static double season(LocalDate date) {
		return -Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.0);
	}

	static String uvDescription(long uv) {
		return uv <= 2 ? "Faible" : uv <= 5 ? "Modéré" : uv <= 7 ? "Élevé" : uv <= 10 ? "Très élevé" : "Extrême";
	}

	/**
	 * One day and night at a city, drawn from its climate with the city and the date as seed, so
	 * that each asks the same all day long.
	 */
	static class Day {

		final long high, low;
		final int precip, nightPrecip, tstorm, wind, kind, nightKind;
		final String wdir;

		Day(String cityId, double[] city, LocalDate date) {
			Random random = new Random(cityId.hashCode() * 31L + date.toEpochDay());
			double mean = city[0] + city[1] * season(date) + random.nextGaussian() * 2;
			high = Math.round(mean + 4 + random.nextDouble() * 2);
			low = Math.round(mean - 4 - random.nextDouble() * 2);
			precip = percent(city[2] * 10 + random.nextGaussian() * 25);
			nightPrecip = percent(precip + random.nextGaussian() * 15);
			// storms come with heavy rain, more often in summer
			tstorm = precip > 50 ? percent(precip * (0.2 + 0.3 * Math.max(season(date), 0))) : precip / 10;
			kind = kind(precip, tstorm);
			nightKind = kind(nightPrecip, tstorm);
			wind = Math.max(0, (int) Math.round(city[3] + random.nextGaussian() * 6));
			wdir = WIND_DIRS[random.nextInt(WIND_DIRS.length)];
		}

		static int percent(double value) {
			return (int) Math.max(0, Math.min(100, Math.round(value)));
		}

		static int kind(int precip, int tstorm) {
			return tstorm >= 30 ? 4 : Math.min(precip / 20, 3);
		}

		String dayJson() {
			return String.format(Locale.ROOT, "{\"temp\":%d,\"icon\":\"%d\",\"precippc\":%d,\"cond\":\"%s\",\"condL\":\"%s\","
					+ "\"wdir\":\"%s\",\"wspd\":%d,\"tstormpc\":%d}", high, DAY_ICON[kind], precip, DAY_COND[kind],
					DAY_COND_LONG[kind], wdir, wind, tstorm);
		}

		String nightJson() {
			return String.format(Locale.ROOT, "{\"temp\":%d,\"icon\":\"%d\",\"precippc\":%d,\"cond\":\"%s\",\"condL\":\"%s\","
					+ "\"wspd\":%d,\"tstormpc\":%d}", low, NIGHT_ICON[nightKind], nightPrecip, NIGHT_COND[nightKind],
					NIGHT_COND_LONG[nightKind], wind, tstorm);
		}
	}
}
