/*
 * A stand-in for the OpenWeatherMap server, which can't be reached here: from cities.txt it
 * answers WeatherLib's requests for a city id's weather and daily forecast (404 for an unknown
 * id) and for the city nearest to a coordinate. start points this JVM's http proxy at it.
 */
package openweathermap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class WeatherServer {

    private static final long DAY = 24 * 60 * 60;

    /** Each city: id;name;country;lat;lon;weather id;condition;description;Celsius;days. */
    private final List<String[]> cities = new ArrayList<>();

    public static HttpServer start(Path file) throws IOException {
        WeatherServer stand = new WeatherServer();
        for (String line : Files.readAllLines(file)) {
            stand.cities.add(line.split(";"));
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", stand::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        String path = exchange.getRequestURI().getPath();
        String units = query.get("units");
        String[] city = cities.stream().filter(c -> c[0].equals(query.get("id")))
                .findFirst().orElse(null);
        String body = null;
        if (path.endsWith("/find")) {
            body = "{\"list\":[" + nearest(Double.parseDouble(query.get("lat")),
                    Double.parseDouble(query.get("lon"))) + "]}";
        } else if (city != null && path.endsWith("/weather")) {
            // In this stub, wind and clouds are always empty objects, unlike the OpenWeatherMap
            // service, which fills them with observed values.
            body = String.format(Locale.ROOT, "{\"id\":%s,\"name\":\"%s\",%s,\"sys\":{\"country\":"
                            + "\"%s\"},\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\"}],"
                            + "\"main\":{\"temp\":%.1f},\"wind\":{},\"clouds\":{}}",
                    city[0], city[1], coord(city), city[2], city[5], city[6], city[7],
                    temperature(city[8], units));
        } else if (city != null && path.endsWith("/forecast/daily")) {
            body = daily(city, units, Integer.parseInt(query.get("cnt")));
        }
        byte[] bytes = (body == null ? "{\"cod\":\"404\",\"message\":\"city not found\"}" : body)
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String nearest(double lat, double lon) {
        String[] c = cities.stream().min(Comparator.comparingDouble(city -> {
            double dLat = Double.parseDouble(city[3]) - lat;
            double dLon = (Double.parseDouble(city[4]) - lon) * Math.cos(Math.toRadians(lat));
            return dLat * dLat + dLon * dLon;
        })).get();
        return String.format("{\"id\":%s,\"name\":\"%s\",\"sys\":{\"country\":\"%s\"}}",
                c[0], c[1], c[2]);
    }

    /** Each day of the file is min/max/weather id; the first is today at noon UTC. */
    private String daily(String[] c, String units, int count) {
        long today = System.currentTimeMillis() / 1000 / DAY * DAY + DAY / 2;
        String[] days = c[9].split(" ");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < Math.min(count, days.length); i++) {
            String[] day = days[i].split("/");
            float min = temperature(day[0], units);
            float max = temperature(day[1], units);
            // Pressure, humidity and clouds are fixed here at 1013, 70 and 0, and night and morn
            // repeat min while eve repeats max, whereas the OpenWeatherMap service reports each of
            // these values separately.
            list.add(String.format(Locale.ROOT, "{\"dt\":%d,\"temp\":{\"day\":%.1f,\"min\":%.1f,"
                            + "\"max\":%.1f,\"night\":%3$.1f,\"eve\":%4$.1f,\"morn\":%3$.1f},"
                            + "\"pressure\":1013,\"humidity\":70,\"clouds\":0,\"weather\":[{\"id\":%s}]}",
                    today + i * DAY, (min + max) / 2, min, max, day[2]));
        }
        return String.format("{\"city\":{\"name\":\"%s\",%s,\"country\":\"%s\",\"population\":0},"
                + "\"list\":[%s]}",
                c[1], coord(c), c[2], String.join(",", list));
    }

    private static String coord(String[] c) {
        return "\"coord\":{\"lat\":" + c[3] + ",\"lon\":" + c[4] + "}";
    }

    /** The file keeps Celsius; imperial units ask for Fahrenheit. */
    private static float temperature(String celsius, String units) {
        float value = Float.parseFloat(celsius);
        return "imperial".equals(units) ? value * 9 / 5 + 32 : value;
    }
}
