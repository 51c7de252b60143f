/*
 * Stand-in for the MGMS web back end, which can't be had here: a small JDK-only HTTP server on
 * 127.0.0.1 that answers each service the app's strings name. Stations, a first account and hourly
 * readings come from data.csv beside it; sign-up adds accounts while it runs. The AQI is India's
 * National Air Quality Index (CPCB breakpoints for 24-hour PM10, NO2 and SO2), computed from a
 * station's last 24 hours of readings; tomorrow's prediction carries each average's day-over-day
 * trend one day on and scores it the same way.
 * Start: java -cp target/classes backend.Backend [port] (8089, the port of baseUrl, by default).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Backend {
    public static final String DATA = "stubs/backend/data.csv";
    private static final String BASE = "/MGMS/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** Breakpoints of PM10, NO2 and SO2 (µg/m³, 24-hour average) for the index values in INDEX. */
    private static final double[][] BREAKPOINTS = {
            {0, 50, 100, 250, 350, 430, 510},
            {0, 40, 80, 180, 280, 400, 520},
            {0, 40, 80, 380, 800, 1600, 2400}};
    private static final double[] INDEX = {0, 50, 100, 200, 300, 400, 500};
    private static final String[][] CATEGORIES = {
            {"Good", "Minimal impact", "#00B050"},
            {"Satisfactory", "Minor breathing discomfort to sensitive people", "#92D050"},
            {"Moderately Polluted", "Breathing discomfort to people with lung or heart disease, children and older adults", "#FFFF00"},
            {"Poor", "Breathing discomfort to most people on prolonged exposure", "#FF9900"},
            {"Very Poor", "Respiratory illness on prolonged exposure", "#FF0000"},
            {"Severe", "Affects healthy people and seriously impacts those with existing diseases", "#C00000"}};

    private final Map<String, String[]> stations = new LinkedHashMap<>();
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, List<String[]>> readings = new HashMap<>();
    private int lastAutoId;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, DATA);
        System.out.println("MGMS back end stand-in on http://127.0.0.1:" + port + BASE);
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        Backend backend = new Backend();
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            String[] f = line.split(",");
            if (f[0].equals("S")) {
                backend.stations.put(f[1], f);
            } else if (f[0].equals("A")) {
                backend.accounts.put(f[2], f);
                backend.lastAutoId = Math.max(backend.lastAutoId, Integer.parseInt(f[1]));
            } else if (f[0].equals("R")) {
                backend.readings.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, backend::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String service = exchange.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : (exchange.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String station = params.getOrDefault("stationID", "");
        Object reply;
        switch (service) {
            case "login": reply = login(params.getOrDefault("username", ""), params.get("password")); break;
            case "signup": reply = signup(params); break;
            case "activeStations": reply = activeStations(); break;
            case "currentData": reply = currentData(station, false); break;
            case "currentAQI": reply = aqi(averages(station, 0)); break;
            case "updates": reply = currentData(station, true); break;
            case "tomorrowPrediction": reply = Map.of("data", prediction(station)); break;
            case "dashboard.jsp": reply = dashboard(params); break;
            default: reply = null;
        }
        byte[] bytes = (reply == null ? "Not Found" : reply instanceof String ? (String) reply : json(reply))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof String ? "text/html; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object login(String username, String password) {
        String[] account = accounts.get(username);
        if (account == null || !account[5].equals(password)) {
            return Map.of("message", "Invalid user name or password");
        }
        return Map.of("fullName", account[3], "username", account[2], "autoid", account[1], "email", account[4]);
    }

    private Object signup(Map<String, String> params) {
        String[] account = new String[7];
        String[] fields = {"username", "fullname", "email", "password", "mobile"};
        for (int i = 0; i < fields.length; i++) {
            account[i + 2] = params.getOrDefault(fields[i], "");
            if (account[i + 2].isEmpty()) {
                return Map.of("success", false, "message", "Please fill in " + fields[i]);
            }
        }
        if (accounts.containsKey(account[2])) {
            return Map.of("success", false, "message", "User name " + account[2] + " is already taken");
        }
        account[1] = String.valueOf(++lastAutoId);
        accounts.put(account[2], account);
        return Map.of("success", true, "autoid", account[1]);
    }

    private Object activeStations() {
        List<Object> list = new ArrayList<>();
        for (String[] s : stations.values()) {
            list.add(Map.of("id", s[1], "station", s[2], "latitude", s[3], "longitude", s[4], "address", s[5]));
        }
        return list;
    }

    /** The station's newest reading; with aqiInside, its current AQI's fields go inside it too. */
    private Object currentData(String station, boolean aqiInside) {
        List<String[]> list = readings.get(station);
        if (list == null) {
            return Map.of("result", false, "message", "No data found for station " + station);
        }
        String[] r = list.get(list.size() - 1);
        Map<String, Object> data = new LinkedHashMap<>(Map.of("date", r[2], "so2", r[3], "no2", r[4], "pm10", r[5],
                "humidity", r[6], "temperature", r[7]));
        if (aqiInside) {
            Map<String, Object> aqi = aqi(averages(station, 0));
            aqi.remove("pm10");
            data.putAll(aqi);
        }
        return Map.of("result", true, "data", data);
    }

    /**
     * Average PM10, NO2 and SO2 of the 24 hours that end daysBack days before the station's newest
     * reading; null where that day has no reading.
     */
    private double[] averages(String station, int daysBack) {
        List<String[]> list = readings.get(station);
        if (list == null) {
            return null;
        }
        LocalDateTime end = LocalDateTime.parse(list.get(list.size() - 1)[2], DATE).minusDays(daysBack);
        double[] sums = new double[3];
        int count = 0;
        for (String[] r : list) {
            LocalDateTime time = LocalDateTime.parse(r[2], DATE);
            if (!time.isAfter(end) && time.isAfter(end.minusDays(1))) {
                sums[0] += Double.parseDouble(r[5]);
                sums[1] += Double.parseDouble(r[4]);
                sums[2] += Double.parseDouble(r[3]);
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        for (int i = 0; i < 3; i++) {
            sums[i] = Math.round(sums[i] / count * 10) / 10.0;
        }
        return sums;
    }

    /** The AQI of PM10, NO2 and SO2 averages: the highest of their sub-indices, with its category. */
    private Map<String, Object> aqi(double[] averages) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (averages == null) {
            reply.put("remark", "No Data");
            return reply;
        }
        double aqi = 0;
        for (int p = 0; p < 3; p++) {
            double[] bp = BREAKPOINTS[p];
            double sub = INDEX[INDEX.length - 1];
            for (int i = 1; i < bp.length; i++) {
                if (averages[p] <= bp[i]) {
                    sub = INDEX[i - 1] + (averages[p] - bp[i - 1]) * (INDEX[i] - INDEX[i - 1]) / (bp[i] - bp[i - 1]);
                    break;
                }
            }
            aqi = Math.max(aqi, sub);
        }
        long value = Math.round(aqi);
        String[] category = CATEGORIES[value <= 100 ? (value <= 50 ? 0 : 1) : (int) Math.min(5, (value - 1) / 100 + 1)];
        reply.put("aqi", value);
        reply.put("pm10", averages[0]);
        reply.put("avgNox", averages[1]);
        reply.put("avgSo2", averages[2]);
        reply.put("colorCode", category[2]);
        reply.put("impacts", category[1]);
        reply.put("remark", category[0]);
        return reply;
    }

    /** Tomorrow's AQI: today's averages moved on by their change since yesterday; none without both. */
    private Map<String, Object> prediction(String station) {
        double[] today = averages(station, 0);
        double[] yesterday = averages(station, 1);
        if (today == null || yesterday == null) {
            return Map.of();
        }
        double[] tomorrow = new double[3];
        for (int i = 0; i < 3; i++) {
            tomorrow[i] = Math.max(0, Math.round((2 * today[i] - yesterday[i]) * 10) / 10.0);
        }
        Map<String, Object> aqi = aqi(tomorrow);
        aqi.keySet().retainAll(List.of("aqi", "remark", "colorCode", "impacts"));
        return aqi;
    }

    private String dashboard(Map<String, String> params) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>MGMS Dashboard</title></head><body>")
                .append("<h1>Welcome, ").append(escape(params.getOrDefault("fullname", ""))).append("</h1><p>")
                .append(escape(params.getOrDefault("username", ""))).append(" &middot; ")
                .append(escape(params.getOrDefault("email", ""))).append(" &middot; #")
                .append(escape(params.getOrDefault("autoid", ""))).append("</p><table><tr><th>Station</th><th>AQI</th><th>Remark</th></tr>");
        for (String[] s : stations.values()) {
            Map<String, Object> aqi = aqi(averages(s[1], 0));
            html.append("<tr style=\"background:").append(aqi.getOrDefault("colorCode", "#FFFFFF")).append("\"><td>")
                    .append(escape(s[2])).append("</td><td>").append(aqi.getOrDefault("aqi", "-")).append("</td><td>")
                    .append(aqi.get("remark")).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof String) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format(Locale.ROOT, "\\u%04x", (int) c) : String.valueOf(c));
            }
            return out.append('"').toString();
        }
        return String.valueOf(value);
    }
}
