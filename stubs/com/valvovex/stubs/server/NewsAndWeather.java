/*
 * Part of the stand-in for the app's server (see AppServer): the news feeds the app reads (the
 * Hubii and KaiJia shapes, with their pictures and article pages) and the outside weather service
 * (Yahoo's YQL weather query, reached through the same setting), answered from the stand-in's own
 * data files data/news.json, data/news/*.png and data/weather.json.
 */
package com.valvovex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class NewsAndWeather {

    /** The place and the unit in the YQL text WeatherApi sends: text="(lat,lon)" and u='C' or 'F'. */
    private static final Pattern YQL_PLACE = Pattern.compile("text=\"\\(([-0-9.]+),([-0-9.]+)\\)\"");
    private static final Pattern YQL_UNIT = Pattern.compile("u='([CF])'");

    private final File dataDir;

    NewsAndWeather(File dataDir) {
        this.dataDir = dataDir;
    }

    // -------------------------------------------------------------------------------------- news

    /**
     * The items of news.json in the category (null or empty: every category), newest first,
     * offset items in, at most limit of them (absent: 0 and 20).
     */
    private List<JsonObject> page(String category, String offset, String limit) throws IOException {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : readData("news.json").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            if (category == null || category.isEmpty() || category.equals(item.get("category").getAsString())) {
                items.add(item);
            }
        }
        items.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        int from = Math.min(Math.max(toInt(offset, 0), 0), items.size());
        int count = Math.max(toInt(limit, 20), 0);
        return items.subList(from, Math.min(from + count, items.size()));
    }

    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The item's picture as {url, width, height} on this server, or null when it has none. */
    private JsonObject picture(String baseUrl, JsonObject item) throws IOException {
        if (!item.has("image") || item.get("image").isJsonNull()) {
            return null;
        }
        File file = new File(new File(dataDir, "news"), item.get("image").getAsString());
        byte[] png = Files.readAllBytes(file.toPath());
        JsonObject picture = new JsonObject();
        picture.addProperty("url", baseUrl + "files/news/" + file.getName());
        // PNG: width and height are the big-endian ints at bytes 16 and 20 (IHDR)
        picture.addProperty("width", readInt(png, 16));
        picture.addProperty("height", readInt(png, 20));
        return picture;
    }

    /**
     * The Hubii feed: a plain JSON array of articles (no envelope). The app builds each article's
     * link from its ArticleId (article/<id> here).
     */
    byte[] hubiiNews(String baseUrl, String category, String offset, String limit) throws IOException {
        JsonArray articles = new JsonArray();
        for (JsonObject item : page(category, offset, limit)) {
            JsonObject article = new JsonObject();
            article.addProperty("ArticleId", item.get("id").getAsString());
            article.addProperty("Published", item.get("time").getAsString().replace(' ', 'T') + ".000Z");
            article.addProperty("PublicationId", "1");
            article.addProperty("Publication", "valvovex-daily");
            article.addProperty("PublicationName", "Valvovex Daily");
            article.addProperty("Header", item.get("title").getAsString());
            JsonArray topics = new JsonArray();
            topics.add(item.get("category").getAsString());
            article.add("Topics", topics);
            article.addProperty("CategoryClass", item.get("category").getAsString());
            article.addProperty("Excerpt", item.get("excerpt").getAsString());
            JsonObject picture = picture(baseUrl, item);
            if (picture != null) {
                article.add("Image", picture);
            }
            articles.add(article);
        }
        return articles.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The KaiJia feed: {"stat", "data": [...]}, the category as "type", the page as "url". */
    byte[] kaiJiaNews(String baseUrl, String type, String offset, String limit) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonObject item : page(type, offset, limit)) {
            JsonObject article = new JsonObject();
            article.addProperty("type", item.get("category").getAsString());
            article.addProperty("date", item.get("time").getAsString());
            article.addProperty("rowkey", item.get("id").getAsString());
            article.addProperty("topic", item.get("title").getAsString());
            article.addProperty("source", "Valvovex Daily");
            article.addProperty("sourceurl", baseUrl);
            article.addProperty("url", baseUrl + item.get("url").getAsString());
            JsonArray miniImages = new JsonArray();
            JsonObject picture = picture(baseUrl, item);
            if (picture != null) {
                JsonObject mini = new JsonObject();
                mini.add("src", picture.get("url"));
                mini.add("imgwidth", picture.get("width"));
                mini.add("imgheight", picture.get("height"));
                miniImages.add(mini);
            }
            article.addProperty("miniimg_size", miniImages.size());
            article.add("miniimg", miniImages);
            data.add(article);
        }
        JsonObject result = new JsonObject();
        result.addProperty("stat", "1");
        result.add("data", data);
        return result.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A picture of data/news/, or null when there is no such file. */
    byte[] picture(String name) throws IOException {
        File file = new File(new File(dataDir, "news"), name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /**
     * The page of the news item with this id (its title, time, picture, text and the newsroom's
     * phone number as a tel: link), or null when there is no such item.
     */
    byte[] article(String id) throws IOException {
        for (JsonElement e : readData("news.json").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            if (id.equals(item.get("id").getAsString())) {
                String title = escape(item.get("title").getAsString());
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<meta name=\"viewport\" content=\"width=device-width\">"
                        + "<title>" + title + "</title></head><body>"
                        + "<h1>" + title + "</h1>"
                        + "<p>" + escape(item.get("time").getAsString()) + " &middot; Valvovex Daily</p>"
                        + (item.get("image").isJsonNull() ? ""
                                : "<p><img src=\"/files/news/" + escape(item.get("image").getAsString()) + "\" width=\"100%\"></p>")
                        + "<p>" + escape(item.get("excerpt").getAsString()) + "</p>"
                        + "<p><a href=\"tel:+15550100\">Call the newsroom</a></p>"
                        + "</body></html>";
                return html.getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ----------------------------------------------------------------------------------- weather

    /**
     * Answers WeatherApi's YQL query in Yahoo's shape: the current condition at the place of
     * weather.json nearest to the asked latitude and longitude, in the asked unit (C or F, whole
     * degrees). Null when the query names no place or no unit.
     */
    byte[] weather(String q) throws IOException {
        Matcher place = YQL_PLACE.matcher(q == null ? "" : q);
        Matcher unit = YQL_UNIT.matcher(q == null ? "" : q);
        if (!place.find() || !unit.find()) {
            return null;
        }
        double latitude = Double.parseDouble(place.group(1));
        double longitude = Double.parseDouble(place.group(2));
        JsonObject nearest = null;
        double nearestKm = Double.MAX_VALUE;
        for (JsonElement e : readData("weather.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            double km = distanceKm(latitude, longitude, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
            if (km < nearestKm) {
                nearest = p;
                nearestKm = km;
            }
        }
        double tempC = nearest.get("tempC").getAsDouble();
        long temp = "F".equals(unit.group(1)) ? Math.round(tempC * 9 / 5 + 32) : Math.round(tempC);
        JsonObject condition = new JsonObject();
        condition.addProperty("code", String.valueOf(nearest.get("code").getAsInt()));
        condition.addProperty("date", new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a zzz", Locale.US).format(new Date()));
        condition.addProperty("temp", String.valueOf(temp));
        condition.addProperty("text", nearest.get("text").getAsString());
        JsonObject item = new JsonObject();
        item.add("condition", condition);
        JsonObject channel = new JsonObject();
        channel.add("item", item);
        JsonObject results = new JsonObject();
        results.add("channel", channel);
        JsonObject query = new JsonObject();
        query.addProperty("count", 1);
        query.addProperty("created", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).format(new Date()));
        query.addProperty("lang", "en-US");
        query.add("results", results);
        JsonObject body = new JsonObject();
        body.add("query", query);
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Great-circle distance in km (haversine). */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private JsonElement readData(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }
}
