// Stand-in server (not the real services): answers the weather proxy, ipfind and the more-apps host on loopback for tests and the start.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.*;

/**
 * Answers, on a loopback port, the HTTP and HTTPS requests that start() sends to it through the
 * JVM-wide proxy properties, in place of the real hosts. A plain request is routed at once. A
 * CONNECT is acknowledged, the socket is wrapped in server-side TLS using target/standin.jks, and
 * the request read inside the tunnel is routed the same way. route() dispatches by host and path
 * to a base64 weather proxy, an IP lookup and an app list. Forecasts and geocoding are computed
 * from formulas and twelve fixed cities rather than fetched, so equal inputs give equal answers.
 */
public final class StandInServer {
    private static final String PASSWORD = "standin";
    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final String JSON = "application/json; charset=UTF-8";
    private static final long NEW_MOON = 947182440L; // 2000-01-06 18:14 UTC
    private static final double SYNODIC_DAYS = 29.530588853;

    private record City(String locality, String admin, String adminShort, String country, String code,
                        double lat, double lng) { }

    private record IpEntry(String prefix, City city, String timezone) { }

    private record Reply(int status, String type, String body) { }

    private static final List<City> CITIES = Arrays.asList(
            new City("Hanoi", "Hanoi", "Hanoi", "Vietnam", "VN", 21.0285, 105.8542),
            new City("Ho Chi Minh City", "Ho Chi Minh City", "Ho Chi Minh City", "Vietnam", "VN", 10.8231, 106.6297),
            new City("London", "England", "England", "United Kingdom", "GB", 51.5074, -0.1278),
            new City("Paris", "Ile-de-France", "IDF", "France", "FR", 48.8566, 2.3522),
            new City("New York", "New York", "NY", "United States", "US", 40.7128, -74.0060),
            new City("Tokyo", "Tokyo", "Tokyo", "Japan", "JP", 35.6762, 139.6503),
            new City("Sydney", "New South Wales", "NSW", "Australia", "AU", -33.8688, 151.2093),
            new City("Berlin", "Berlin", "Berlin", "Germany", "DE", 52.5200, 13.4050),
            new City("Madrid", "Community of Madrid", "MD", "Spain", "ES", 40.4168, -3.7038),
            new City("Toronto", "Ontario", "ON", "Canada", "CA", 43.6532, -79.3832),
            new City("Cairo", "Cairo Governorate", "Cairo", "Egypt", "EG", 30.0444, 31.2357),
            new City("Mexico City", "Mexico City", "CDMX", "Mexico", "MX", 19.4326, -99.1332));

    // Prefixes ending in '.' match the start of an IPv4 address; the others match an IPv6 address exactly.
    private static final List<IpEntry> IP_TABLE = Arrays.asList(
            new IpEntry("127.", CITIES.get(0), "Asia/Ho_Chi_Minh"),
            new IpEntry("0:0:0:0:0:0:0:1", CITIES.get(0), "Asia/Ho_Chi_Minh"),
            new IpEntry("::1", CITIES.get(0), "Asia/Ho_Chi_Minh"),
            new IpEntry("192.168.", CITIES.get(1), "Asia/Ho_Chi_Minh"),
            new IpEntry("10.", CITIES.get(2), "Europe/London"),
            new IpEntry("172.16.", CITIES.get(4), "America/New_York"));

    private static final String[][] APPS = {
            {"com.brinera.daily.weather.forecast", "Daily Weather Forecast"}, {"com.example.notes", "Notes"},
            {"com.example.flashlight", "Flashlight"}, {"com.example.calculator", "Calculator"}};

    private static StandInServer running;

    private final ServerSocket server;
    private final Set<String> issuedKeys = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private SSLSocketFactory sslFactory;
    private volatile boolean stopped;

    /**
     * Only the first call binds a port and sets the proxy and trust-store properties; later calls
     * return that same server until stop() clears it. The properties are global, so from then on
     * every client in the JVM that honours them talks to this server, not to the network.
     */
    public static synchronized StandInServer start() {
        if (running != null) return running;
        try {
            running = new StandInServer();
        } catch (IOException e) {
            throw new UncheckedIOException("Stand-in server could not listen on loopback", e);
        }
        String port = Integer.toString(running.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        // This trust store has to hold the certificate behind target/standin.jks. If it does not,
        // clients reject the tunnelled handshake, and serve() just closes the socket without
        // sending a reply.
        System.setProperty("javax.net.ssl.trustStore", new File("target/standin-trust.jks").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        return running;
    }

    private StandInServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::acceptLoop, "standin-accept");
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() {
        stopped = true;
        close(server);
        synchronized (StandInServer.class) {
            if (running == this) running = null;
        }
    }

    private static void daemon(Runnable body, String name) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (!stopped && !server.isClosed()) {
            try {
                Socket socket = server.accept();
                daemon(() -> serve(socket), "standin-connection");
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    // ---- HTTP proxy plumbing ----

    private void serve(Socket socket) {
        Socket open = socket;
        try {
            socket.setSoTimeout(20000);
            String remote = socket.getInetAddress().getHostAddress().replaceAll("%.*$", "");
            OutputStream out = socket.getOutputStream();
            List<String> head = readHead(socket.getInputStream());
            if (head == null) return;
            String[] line = head.get(0).split(" ");
            if (line.length < 2 || !"CONNECT".equalsIgnoreCase(line[0])) {
                respond(out, head, line, null, remote);
                return;
            }
            int colon = line[1].lastIndexOf(':');
            String host = colon < 0 ? line[1] : line[1].substring(0, colon);
            String portText = colon < 0 ? "" : line[1].substring(colon + 1);
            SSLSocketFactory factory;
            try {
                factory = sslFactory();
            } catch (GeneralSecurityException | IOException e) {
                send(out, new Reply(502, TEXT, "No TLS keystore: " + e));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            int port = portText.matches("\\d{1,5}") ? Integer.parseInt(portText) : 443;
            SSLSocket tls = (SSLSocket) factory.createSocket(socket, host, port, true);
            open = tls;
            tls.setUseClientMode(false);
            head = readHead(tls.getInputStream());
            if (head != null) respond(tls.getOutputStream(), head, head.get(0).split(" "), host, remote);
        } catch (IOException | RuntimeException e) {
            // the client went away or the handshake failed: nobody is left to answer
        } finally {
            close(open);
        }
    }

    private synchronized SSLSocketFactory sslFactory() throws GeneralSecurityException, IOException {
        if (sslFactory == null) {
            KeyStore store = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream("target/standin.jks")) {
                store.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            sslFactory = context.getSocketFactory();
        }
        return sslFactory;
    }

    /** Reads the request line and headers byte by byte (nothing past the blank line is consumed). */
    private static List<String> readHead(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != -1; b = in.read()) {
            if (b != '\n') {
                if (b != '\r' && line.length() < 8192) line.append((char) b);
            } else if (line.length() > 0) {
                lines.add(line.toString());
                line.setLength(0);
                if (lines.size() > 100) throw new IOException("Request head too large");
            } else if (!lines.isEmpty()) {
                return lines;
            }
        }
        return null;
    }

    private void respond(OutputStream out, List<String> head, String[] line, String tunnelHost, String remote)
            throws IOException {
        String host = tunnelHost;
        for (String header : head.subList(1, head.size())) {
            if (header.toLowerCase(Locale.ROOT).startsWith("host:")) host = header.substring(5).trim();
        }
        Reply reply;
        try {
            reply = line.length < 3 ? null : route(URI.create(line[1]), host, remote);
        } catch (IllegalArgumentException e) {
            reply = null;
        }
        send(out, reply != null ? reply : new Reply(400, TEXT, "Bad request"));
    }

    private static void send(OutputStream out, Reply reply) throws IOException {
        byte[] body = reply.body().getBytes(StandardCharsets.UTF_8);
        int status = reply.status();
        String reason = status == 200 ? "OK" : status == 400 ? "Bad Request" : status == 401 ? "Unauthorized"
                : status == 404 ? "Not Found" : "Bad Gateway";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + reply.type()
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private Reply route(URI uri, String hostHeader, String remote) {
        String host = uri.getHost() != null ? uri.getHost() : hostHeader == null ? "" : hostHeader;
        host = host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = uri.getPath() == null ? "" : uri.getPath();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        // Unlike the real services, only these three host and path pairs answer. Any other host
        // reached through the proxy gets a 404 and is never forwarded.
        if (host.equals("weather-api.example") && path.equals("/api.php")) return proxy(query.get("param"));
        if (host.equals("ipfind.co") && path.equals("/me")) return ipfind(query.get("auth"), remote);
        if (host.equals("apps.example") && path.equals("/moreapp.php")) return moreApps(query.get("app_id"));
        return new Reply(404, TEXT, "Not found");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            values.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    // ---- the services ----

    private Reply proxy(String param) {
        if (param == null) return null;
        String plain;
        try {
            String normal = param.trim().replace(' ', '-').replace('+', '-').replace('/', '_').replace("=", "");
            plain = new String(Base64.getUrlDecoder().decode(normal), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int at = plain.indexOf("request=");
        String upstream = at < 0 ? "" : plain.substring(at + "request=".length());
        if (upstream.matches("https?%3[Aa].*")) upstream = URLDecoder.decode(upstream, StandardCharsets.UTF_8);
        String type = "";
        for (String pair : (at < 0 ? plain : plain.substring(0, at)).split("&")) {
            if (pair.startsWith("type=")) type = pair.substring(5).trim();
        }
        String answer;
        try {
            answer = type.equals("1") ? issueKey() : type.equals("2") ? forecast(upstream, false)
                    : type.equals("5") ? forecast(upstream, true) : type.equals("4") ? geocode(upstream) : null;
        } catch (IllegalArgumentException e) {
            answer = null;
        }
        if (answer == null) return null;
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        return new Reply(200, TEXT, Base64.getUrlEncoder().withoutPadding().encodeToString(bytes));
    }

    /**
     * Keys live only in this server's memory. ipfind accepts only keys handed out since this
     * instance started, and a restart invalidates them all.
     */
    private String issueKey() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String key = String.format("%032x", new BigInteger(1, bytes));
        issuedKeys.add(key);
        return key;
    }

    private Reply ipfind(String auth, String remote) {
        if (auth == null || !issuedKeys.contains(auth)) {
            return new Reply(401, JSON, "{\"error\":\"Invalid auth key\"}");
        }
        for (IpEntry entry : IP_TABLE) {
            String prefix = entry.prefix();
            if (prefix.endsWith(".") ? remote.startsWith(prefix) : remote.equals(prefix)) {
                City city = entry.city();
                return new Reply(200, JSON, json("ip_address", remote, "city", city.locality(),
                        "country", city.country(), "country_code", city.code(), "region", city.admin(), "latitude", city.lat(),
                        "longitude", city.lng(), "timezone", entry.timezone()).toString());
            }
        }
        return new Reply(404, JSON, "{\"error\":\"Unknown address\"}");
    }

    /**
     * Lists every entry of APPS except the one whose package equals app_id; a missing or unknown
     * app_id returns all four.
     */
    private static Reply moreApps(String appId) {
        JsonArray list = new JsonArray();
        for (String[] app : APPS) {
            if (!app[0].equals(appId)) list.add(json("package", app[0], "name", app[1]));
        }
        return new Reply(200, JSON, json("moreapp", list).toString());
    }

    // ---- geocode (Google shape) ----

    private static String geocode(String upstream) {
        int q = upstream.indexOf('?');
        if (q < 0 || !upstream.contains("/geocode/json")) return null;
        Map<String, String> query = parseQuery(upstream.substring(q + 1));
        JsonArray results = new JsonArray();
        if (query.containsKey("latlng")) {
            String[] parts = query.get("latlng").split(",");
            if (parts.length != 2) return null;
            double lat = Math.toRadians(Double.parseDouble(parts[0].trim()));
            double lng = Math.toRadians(Double.parseDouble(parts[1].trim()));
            // Instead of the address at the point, the answer is always the single entry of CITIES
            // with the smallest haversine term, however far away that city is.
            City nearest = null;
            double best = Double.MAX_VALUE;
            for (City city : CITIES) { // haversine term: grows with the great-circle distance
                double cityLat = Math.toRadians(city.lat());
                double h = Math.pow(Math.sin((cityLat - lat) / 2), 2)
                        + Math.cos(lat) * Math.cos(cityLat) * Math.pow(Math.sin(Math.toRadians(city.lng()) / 2 - lng / 2), 2);
                if (h < best) {
                    best = h;
                    nearest = city;
                }
            }
            results.add(cityJson(nearest));
        } else if (query.containsKey("address")) {
            // A city matches when the lowered text is contained in its locality, region or country
            // name. For example, "york" gives New York, and a place not in CITIES gives
            // ZERO_RESULTS with an empty list.
            String text = query.get("address").trim().toLowerCase(Locale.ROOT);
            for (City city : CITIES) {
                boolean match = false;
                for (String name : new String[] {city.locality(), city.admin(), city.country()}) {
                    match |= !text.isEmpty() && name.toLowerCase(Locale.ROOT).contains(text);
                }
                if (match) results.add(cityJson(city));
            }
        } else {
            return null;
        }
        return json("results", results, "status", results.size() == 0 ? "ZERO_RESULTS" : "OK").toString();
    }

    private static JsonObject cityJson(City city) {
        JsonArray components = array(
                json("long_name", city.locality(), "short_name", city.locality(),
                        "types", array("locality", "political")),
                json("long_name", city.admin(), "short_name", city.adminShort(),
                        "types", array("administrative_area_level_1", "political")),
                json("long_name", city.country(), "short_name", city.code(), "types", array("country", "political")));
        String name = city.locality() + " " + city.code();
        String placeId = "standin_" + name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        return json("formatted_address", city.locality() + ", " + city.country(), "address_components", components,
                "geometry", json("location", json("lat", city.lat(), "lng", city.lng())),
                "place_id", placeId, "types", array("locality", "political"));
    }

    // ---- forecast (Dark Sky shape, US units) ----

    private static String forecast(String upstream, boolean timeMachine) {
        // No real weather is fetched: every value comes from sine and cosine formulas of latitude,
        // longitude and time. The time zone is a whole-hour offset of longitude/15 rather than the
        // place's real zone, so lng 106 gives 7 and Etc/GMT-7.
        if (!upstream.contains("/forecast/")) return null;
        String[] parts = upstream.substring(upstream.lastIndexOf('/') + 1).replaceAll("\\?.*$", "").split(",");
        if (parts.length != (timeMachine ? 3 : 2)) return null;
        double lat = Double.parseDouble(parts[0].trim());
        double lng = Double.parseDouble(parts[1].trim());
        if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) return null;
        long now = timeMachine ? (long) Double.parseDouble(parts[2].trim()) : System.currentTimeMillis() / 1000;
        int offset = (int) Math.round(lng / 15.0);
        long midnight = Math.floorDiv(now + offset * 3600L, 86400L) * 86400L - offset * 3600L;
        long firstHour = timeMachine ? midnight : Math.floorDiv(now, 3600L) * 3600L;
        List<JsonObject> hours = new ArrayList<>();
        for (int i = 0; i < (timeMachine ? 24 : 49); i++) hours.add(point(lat, lng, offset, firstHour + i * 3600L));
        List<JsonObject> days = new ArrayList<>();
        for (int d = 0; d < (timeMachine ? 1 : 8); d++) days.add(day(lat, lng, offset, midnight + d * 86400L));
        String zone = offset == 0 ? "UTC" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset);
        return json("latitude", lat, "longitude", lng, "timezone", zone, "offset", offset,
                "currently", point(lat, lng, offset, now), "hourly", block(hours), "daily", block(days)).toString();
    }

    private static JsonObject point(double lat, double lng, int offset, long time) {
        long local = time + offset * 3600L;
        long dayNo = Math.floorDiv(local, 86400L);
        double hour = Math.floorMod(local, 86400L) / 3600.0;
        double hourNo = time / 3600.0;
        double days = dayNo + hour / 24;
        double temp = 85 - 0.7 * Math.abs(lat) + season(lat, dayNo, 15, 196)
                + 9 * Math.sin(2 * Math.PI * (hour - 9) / 24)
                + 3 * Math.sin(lng * 0.17 + days * 0.9) + 2 * Math.cos(lat * 0.11 + days * 0.37);
        double cloud = clamp(0.5 + 0.35 * Math.sin(lat * 0.13 + hourNo * 0.11)
                + 0.25 * Math.cos(lng * 0.07 + hourNo * 0.029), 0, 1);
        double wet = 0.5 * Math.sin(lat * 0.21 + lng * 0.05 + hourNo * 0.083)
                + 0.5 * Math.cos(lng * 0.11 + hourNo * 0.031);
        double probability = clamp(cloud * (0.5 + 0.5 * wet), 0, 1);
        double intensity = round2(probability > 0.55 ? (probability - 0.55) * 0.6 : 0);
        double humidity = clamp(0.4 + 0.45 * cloud + 0.1 * Math.sin(lat * 0.3 + hourNo * 0.07), 0.1, 0.98);
        double wind = Math.max(0, 8 + 7 * Math.sin(lat * 0.3 + hourNo * 0.05)
                + 6 * Math.cos(lng * 0.2 + hourNo * 0.021));
        double sunrise = sunrise(lat, dayNo);
        boolean daytime = hour >= sunrise && hour < 24 - sunrise;
        boolean fog = humidity > 0.88 && wind < 6 && intensity == 0;
        double sunHeight = daytime ? Math.sin(Math.PI * (hour - sunrise) / (24 - 2 * sunrise)) : 0;
        String[] look = classify(cloud, intensity, temp, fog, wind, daytime);
        return json("time", time, "summary", look[1], "icon", look[0], "temperature", round2(temp),
                "apparentTemperature", round2(apparent(temp, wind, humidity)), "dewPoint", round2(dewPoint(temp, humidity)),
                "humidity", round2(humidity),
                "pressure", round2(1013 + 9 * Math.sin(lng * 0.05 + hourNo * 0.013) - 5 * (cloud - 0.5)),
                "windSpeed", round2(wind), "windGust", round2(wind * 1.4 + 2),
                "windBearing", (int) Math.floorMod(Math.round(180 + 170 * Math.sin(lng * 0.04 + hourNo * 0.01)), 360L),
                "cloudCover", round2(cloud),
                "uvIndex", (int) Math.round(sunHeight * Math.max(1, 12 - Math.abs(lat) / 8) * (1 - 0.6 * cloud)),
                "visibility", round2(fog ? 0.6 + 0.8 * wind / 6 : clamp(10 - 20 * intensity - 2 * cloud, 1, 10)),
                "ozone", round2(300 + 35 * Math.sin(lat * 0.05 + hourNo / 120) + 10 * Math.cos(hourNo * 0.05)),
                "precipIntensity", intensity, "precipProbability", round2(probability),
                "precipType", intensity > 0 ? (temp < 32 ? "snow" : "rain") : null);
    }

    private static JsonObject day(double lat, double lng, int offset, long midnight) {
        List<JsonObject> hours = new ArrayList<>();
        for (int h = 0; h < 24; h++) hours.add(point(lat, lng, offset, midnight + h * 3600L));
        JsonObject coldest = extreme(hours, "temperature", -1);
        JsonObject warmest = extreme(hours, "temperature", 1);
        int fogHours = 0;
        for (JsonObject p : hours) fogHours += "fog".equals(p.get("icon").getAsString()) ? 1 : 0;
        double sunrise = sunrise(lat, Math.floorDiv(midnight + offset * 3600L, 86400L));
        double intensity = round2(average(hours, "precipIntensity"));
        double temp = average(hours, "temperature");
        double wind = average(hours, "windSpeed");
        String[] look = classify(average(hours, "cloudCover"), intensity, temp, fogHours >= 6, wind, true);
        double moon = (midnight + 43200L - NEW_MOON) / 86400.0 / SYNODIC_DAYS;
        return json("time", midnight, "summary", look[1], "icon", look[0],
                "sunriseTime", midnight + Math.round(sunrise * 3600),
                "sunsetTime", midnight + Math.round((24 - sunrise) * 3600), "moonPhase", round2(moon - Math.floor(moon)),
                "temperatureMin", num(coldest, "temperature"), "temperatureMax", num(warmest, "temperature"),
                "temperatureMinTime", coldest.get("time"), "temperatureMaxTime", warmest.get("time"),
                "apparentTemperatureMin", extreme(hours, "apparentTemperature", -1).get("apparentTemperature"),
                "apparentTemperatureMax", extreme(hours, "apparentTemperature", 1).get("apparentTemperature"),
                "dewPoint", round2(average(hours, "dewPoint")), "humidity", round2(average(hours, "humidity")),
                "pressure", round2(average(hours, "pressure")), "windSpeed", round2(wind),
                "windBearing", hours.get(12).get("windBearing"), "cloudCover", round2(average(hours, "cloudCover")),
                "uvIndex", extreme(hours, "uvIndex", 1).get("uvIndex"), "visibility", round2(average(hours, "visibility")),
                "ozone", round2(average(hours, "ozone")),
                "precipIntensity", intensity,
                "precipIntensityMax", extreme(hours, "precipIntensity", 1).get("precipIntensity"),
                "precipProbability", extreme(hours, "precipProbability", 1).get("precipProbability"),
                "precipType", intensity > 0 ? (temp < 32 ? "snow" : "rain") : null);
    }

    /** A data block whose summary and icon are those of its most frequent icon (first one on a tie). */
    private static JsonObject block(List<JsonObject> items) {
        Map<String, Integer> counts = new HashMap<>();
        JsonArray data = new JsonArray();
        JsonObject top = items.get(0);
        for (JsonObject item : items) {
            int count = counts.merge(item.get("icon").getAsString(), 1, Integer::sum);
            if (count > counts.get(top.get("icon").getAsString())) top = item;
            data.add(item);
        }
        return json("summary", top.get("summary"), "icon", top.get("icon"), "data", data);
    }

    private static String[] classify(double cloud, double intensity, double temp, boolean fog, double wind,
                                     boolean day) {
        String part = day ? "-day" : "-night";
        if (intensity > 0 && temp < 32) return new String[] {"snow", "Snow"};
        if (intensity > 0) return new String[] {"rain", intensity < 0.05 ? "Light Rain" : "Rain"};
        if (fog) return new String[] {"fog", "Foggy"};
        if (wind > 20) return new String[] {"wind", "Windy"};
        if (cloud < 0.2) return new String[] {"clear" + part, "Clear"};
        if (cloud < 0.85) return new String[] {"partly-cloudy" + part, cloud < 0.6 ? "Partly Cloudy" : "Mostly Cloudy"};
        return new String[] {"cloudy", "Overcast"};
    }

    /** A yearly cosine peaking on day-of-year peakDay in the north, inverted in the south, weak near the equator. */
    private static double season(double lat, long dayNo, double amplitude, int peakDay) {
        int dayOfYear = LocalDate.ofEpochDay(dayNo).getDayOfYear();
        return amplitude * (lat < 0 ? -1 : 1) * Math.min(1, Math.abs(lat) / 40)
                * Math.cos(2 * Math.PI * (dayOfYear - peakDay) / 365.25);
    }

    /** Local sunrise hour: 6:00, earlier in the local summer and later in winter, more so away from the equator. */
    private static double sunrise(double lat, long dayNo) {
        return 6 - season(lat, dayNo, 1.8 * Math.min(Math.abs(lat), 66) / 60, 172);
    }

    private static double apparent(double temp, double wind, double humidity) {
        double v = Math.pow(wind, 0.16);
        if (temp <= 50 && wind > 3) return 35.74 + 0.6215 * temp - 35.75 * v + 0.4275 * temp * v; // wind chill
        if (temp >= 80) return 0.5 * (temp + 61 + (temp - 68) * 1.2 + humidity * 100 * 0.094); // simple heat index
        return temp;
    }

    private static double dewPoint(double temp, double humidity) { // Magnus formula, in Celsius and back
        double celsius = (temp - 32) * 5 / 9;
        double gamma = Math.log(humidity) + 17.62 * celsius / (243.12 + celsius);
        return 243.12 * gamma / (17.62 - gamma) * 9 / 5 + 32;
    }

    /** An object from name/value pairs; a null value leaves the member out. */
    private static JsonObject json(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) json.add((String) pairs[i], element(pairs[i + 1]));
        }
        return json;
    }

    private static JsonArray array(Object... items) {
        JsonArray array = new JsonArray();
        for (Object item : items) array.add(element(item));
        return array;
    }

    private static JsonElement element(Object value) {
        if (value instanceof JsonElement) return (JsonElement) value;
        return value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive(String.valueOf(value));
    }

    private static double average(List<JsonObject> items, String field) {
        double sum = 0;
        for (JsonObject item : items) sum += num(item, field);
        return sum / items.size();
    }

    /** The first item with the largest (sign 1) or smallest (sign -1) value of the field. */
    private static JsonObject extreme(List<JsonObject> items, String field, int sign) {
        JsonObject best = items.get(0);
        for (JsonObject item : items) {
            if (sign * (num(item, field) - num(best, field)) > 0) best = item;
        }
        return best;
    }

    private static double num(JsonObject json, String field) {
        return json.get(field).getAsDouble();
    }

    private static double clamp(double value, double low, double high) {
        return Math.max(low, Math.min(high, value));
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing more to do
        }
    }
}
