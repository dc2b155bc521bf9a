/*
 * Stand-in for the elevation web service that ComposerActivity asks (an opentopodata-style API:
 * GET /v1/<dataset>?locations=lat,lon|lat,lon answers {"results":[{"elevation":..,"location":{..}}],"status":"OK"}).
 * The real service cannot be reached here. This server answers from an elevation grid file that it reads:
 * first line "lat0 lon0 step rows cols" (south-west corner, degrees), then rows lines of cols elevations in metres,
 * south to north (at least 2 x 2); a location is interpolated bilinearly, outside the grid its elevation is null.
 * Start: java -cp target/classes elevation.ElevationServer <grid file> <port>; point ComposerActivity.elevationUrl at it.
 */
package elevation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

public final class ElevationServer {
    private final double lat0, lon0, step;
    private final double[][] grid;
    private final HttpServer server;

    public ElevationServer(String gridFile, int port) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(gridFile));
        String[] head = lines.get(0).trim().split("\\s+");
        lat0 = Double.parseDouble(head[0]);
        lon0 = Double.parseDouble(head[1]);
        step = Double.parseDouble(head[2]);
        grid = new double[Integer.parseInt(head[3])][Integer.parseInt(head[4])];
        for (int r = 0; r < grid.length; r++) {
            String[] cells = lines.get(r + 1).trim().split("\\s+");
            for (int c = 0; c < grid[r].length; c++) grid[r][c] = Double.parseDouble(cells[c]);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/v1/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Bilinear interpolation in the grid, or null outside it. */
    public Double elevation(double lat, double lon) {
        double y = (lat - lat0) / step, x = (lon - lon0) / step;
        if (y < 0 || x < 0 || y > grid.length - 1 || x > grid[0].length - 1) return null;
        int r = Math.min((int) y, grid.length - 2), c = Math.min((int) x, grid[0].length - 2);
        double fy = y - r, fx = x - c;
        double south = grid[r][c] + (grid[r][c + 1] - grid[r][c]) * fx;
        double north = grid[r + 1][c] + (grid[r + 1][c + 1] - grid[r + 1][c]) * fx;
        return south + (north - south) * fy;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String json;
        int code = 200;
        try {
            String locations = null;
            for (String pair : query == null ? new String[0] : query.split("&"))
                if (pair.startsWith("locations=")) locations = URLDecoder.decode(pair.substring(10), "UTF-8");
            if (locations == null || locations.isEmpty()) throw new IllegalArgumentException("No locations");
            StringBuilder results = new StringBuilder();
            for (String location : locations.split("\\|")) {
                String[] ll = location.split(",");
                double lat = Double.parseDouble(ll[0].trim()), lon = Double.parseDouble(ll[1].trim());
                Double z = elevation(lat, lon);
                if (results.length() > 0) results.append(',');
                results.append(String.format(Locale.US, "{\"elevation\":%s,\"location\":{\"lat\":%s,\"lng\":%s}}",
                        z == null ? "null" : String.format(Locale.US, "%.1f", z), lat, lon));
            }
            json = "{\"results\":[" + results + "],\"status\":\"OK\"}";
        } catch (RuntimeException | IOException e) {
            code = 400;
            json = "{\"error\":\"Invalid locations\",\"status\":\"INVALID_REQUEST\"}";
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ElevationServer s = new ElevationServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Elevation stand-in on http://localhost:" + s.getPort() + "/v1/aster30m?locations=");
    }
}
