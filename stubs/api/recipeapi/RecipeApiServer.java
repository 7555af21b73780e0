/*
 * Stand-in for the recipes web API that the app reads (the real one can't be had here): a small
 * HTTP server on this machine that reads the recipes of stubs/api/recipes.json and computes every
 * answer from them, in the forms that the app's screens parse:
 *   /api/menu                                the categories
 *   /api/categories/{slug}/{offset}/{count}  the videos of one category
 *   /api/latest/{count}/{offset}             the newest videos first
 *   /api/mostviewed/{count}/{offset}         the most viewed videos first
 *   /api/search/{query}/{offset}             videos whose title holds the query, 10 a page
 *   /api/details/{slug}                      one recipe with its ingredients
 *   /images/{slug}.png                       a plain placeholder picture
 * Run it with: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=recipeapi.RecipeApiServer
 */
package recipeapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor loads the data file's categories and recipes into memory and starts serving at
 * once on localhost, so each instance listens until stop is called. handle splits the raw request
 * path: any path of exactly two segments under images gets the same solid 64 x 64 PNG whatever the
 * slug, paths under api go to answer, and anything else, or a null answer, gives 404. A bad or
 * negative number, or a JSON field a recipe lacks, gives 400 with the exception's message. answer
 * picks a route by its name and segment count, and list routes filter or sort the recipes, then
 * page takes count entries from offset, so latest/5/10 gives the 11th to 15th entries of that
 * order. Picture links are built on the Host header that the request named. Search and details
 * decode their segments with a plus sign kept as a plus, and a details id is the recipe's 1-based
 * place in the file.
 */
public class RecipeApiServer {

    /** The port that the app's url_* strings name. */
    public static final int PORT = 18080;
    private static final int SEARCH_PAGE = 10;

    private final HttpServer server;
    private final JSONObject data;
    private final List<JSONObject> recipes = new ArrayList<>();

    public RecipeApiServer(int port, String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        JSONArray array = data.getJSONArray("recipes");
        for (int i = 0; i < array.length(); i++) {
            recipes.add(array.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on PORT with the project's data file. */
    public static RecipeApiServer start() throws IOException, JSONException {
        return new RecipeApiServer(PORT, "stubs/api/recipes.json");
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Recipes API stand-in on http://localhost:" + PORT + "/api/ (Ctrl-C stops it)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/");
        try {
            if (path.length == 2 && path[0].equals("images")) {
                send(exchange, 200, "image/png", placeholderImage());
            } else if (path.length < 2 || !path[0].equals("api")) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                JSONObject answer = answer(Arrays.copyOfRange(path, 1, path.length), "http://" + exchange.getRequestHeaders().getFirst("Host"));
                if (answer == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (NumberFormatException | JSONException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer to /api/{path...}, or null where there is none. */
    JSONObject answer(String[] path, String base) throws JSONException {
        String route = path[0];
        if (route.equals("menu") && path.length == 1) {
            return new JSONObject().put("categories", data.getJSONArray("categories"));
        }
        if (route.equals("categories") && path.length == 4) {
            String slug = path[1];
            return page(filter(r -> contains(r.optJSONArray("categories"), slug)), number(path[2]), number(path[3]), base);
        }
        if (route.equals("latest") && path.length == 3) {
            return page(descending(Comparator.comparing((JSONObject r) -> r.optString("published"))), number(path[2]), number(path[1]), base);
        }
        if (route.equals("mostviewed") && path.length == 3) {
            return page(descending(Comparator.comparingInt((JSONObject r) -> r.optInt("views"))), number(path[2]), number(path[1]), base);
        }
        if (route.equals("search") && path.length >= 3) {
            String query = decode(String.join("/", Arrays.copyOfRange(path, 1, path.length - 1))).trim().toLowerCase(Locale.ROOT);
            return page(filter(r -> r.optString("title").toLowerCase(Locale.ROOT).contains(query)), number(path[path.length - 1]), SEARCH_PAGE, base);
        }
        if (route.equals("details") && path.length == 2) {
            String slug = decode(path[1]);
            for (int i = 0; i < recipes.size(); i++) {
                if (recipes.get(i).getString("slug").equals(slug)) {
                    return details(i + 1, recipes.get(i), base);
                }
            }
        }
        return null;
    }

    private List<JSONObject> filter(Predicate<JSONObject> test) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject recipe : recipes) {
            if (test.test(recipe)) {
                list.add(recipe);
            }
        }
        return list;
    }

    /** All the recipes, greatest first in the given order. */
    private List<JSONObject> descending(Comparator<JSONObject> order) {
        List<JSONObject> list = new ArrayList<>(recipes);
        list.sort(order.reversed());
        return list;
    }

    private JSONObject page(List<JSONObject> list, int offset, int count, String base) throws JSONException {
        JSONArray videos = new JSONArray();
        for (int i = offset; i < Math.min(list.size(), offset + count); i++) {
            JSONObject recipe = list.get(i);
            videos.put(new JSONObject()
                    .put("title", recipe.getString("title"))
                    .put("slug", recipe.getString("slug"))
                    .put("artist", recipe.getString("author"))
                    .put("duration", String.valueOf(recipe.getInt("views")))
                    .put("list_image", image(recipe, base)));
        }
        return new JSONObject().put("code", "0").put("latestvideos", videos);
    }

    private JSONObject details(int id, JSONObject recipe, String base) throws JSONException {
        String youtube = recipe.getString("youtube");
        JSONObject fields = new JSONObject()
                .put("id", String.valueOf(id))
                .put("tv_recipe_title", recipe.getString("title"))
                .put("tv_author", recipe.getString("author"))
                .put("tv_published", recipe.getString("published"))
                .put("tv_isveg", recipe.getString("isveg"))
                .put("tv_mainingredient", recipe.getString("mainingredient"))
                .put("tv_servings", recipe.getString("servings"))
                .put("tv_cooking", recipe.getString("cooking"))
                .put("tv_preparation", recipe.getString("preparation"))
                .put("tv_standing", recipe.getString("standing"))
                .put("tv_description", recipe.getString("description"))
                .put("tv_directions", recipe.getString("directions"))
                .put("tv_about", recipe.getString("about"))
                .put("tv_tips", recipe.getString("tips"))
                .put("url_youtube", youtube)
                .put("thumbpath", image(recipe, base))
                .put("imagepath", image(recipe, base))
                .put("isvideo", youtube.isEmpty() ? "0" : "1");
        JSONArray ingredients = new JSONArray();
        JSONArray rows = recipe.getJSONArray("ingredients");
        for (int i = 0; i < rows.length(); i++) {
            JSONArray row = rows.getJSONArray(i);
            ingredients.put(new JSONObject()
                    .put("tv_ingredient", row.getString(0))
                    .put("tv_quantity", row.getString(1))
                    .put("tv_unit", row.getString(2)));
        }
        return new JSONObject().put("recipes", new JSONArray().put(fields)).put("ingredients", ingredients);
    }

    private static String image(JSONObject recipe, String base) throws JSONException {
        return base + "/images/" + recipe.getString("slug") + ".png";
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static int number(String text) {
        int value = Integer.parseInt(text);
        if (value < 0) {
            throw new NumberFormatException("negative: " + text);
        }
        return value;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** A 64 x 64 picture in one solid colour. */
    private static byte[] placeholderImage() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, 0xFF8F00);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
