/*
 * Runs MapActivity with its https requests sent to a local HTTP server that answers the Overpass
 * query with three places around the requested centre. It then checks that the rows come nearest
 * first and that each place gets a map marker.
 */
package com.prisabex.tahlil.activity;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisabex.tahlil.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;

/** The nearby-mosque map, asking an Overpass server on this machine in place of the public one. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Test
    public void theMapListsTheNearestMosquesAroundItsCentre() throws Exception {
        // Port 0 lets the system pick any free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/api/interpreter", exchange -> {
            // Drops the five characters of "data=" and decodes one level, undoing the extra
            // encoding the redirect adds.
            String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring(5), "UTF-8");
            Matcher around = Pattern.compile("around:\\d+,([-.\\d]+),([-.\\d]+)").matcher(query);
            around.find();
            double lat = Double.parseDouble(around.group(1)), lon = Double.parseDouble(around.group(2));
            // Named places 0.01° and 0.001° north of the centre (about 1.1 km and 111 m) and an
            // unnamed one 0.005° south (about 556 m), so nearest first gives Dekat, then the
            // unnamed one, then Jauh.
            String body = "{\"elements\":[" + mosque("Masjid Jauh", lat + 0.01, lon) + "," + mosque("Masjid Dekat", lat + 0.001, lon)
                    + ",{\"lat\":" + (lat - 0.005) + ",\"lon\":" + lon + "}]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        // The factory can be set only once per JVM. It returns null for other protocols so they
        // keep their default handlers, and sends each https URL to the local server with the same
        // path.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                String data = URLEncoder.encode(u.getQuery().substring(5), "UTF-8");
                return new URL("http://localhost:" + port + u.getPath() + "?data=" + data).openConnection();
            }
        });
        try {
            MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
            RecyclerView list = map.findViewById(R.id.rv_nearby_mosques);
            // Polls up to 200 times at 25 ms, about 5 s in all, running main-looper work each time
            // until the list has rows.
            for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(3, list.getAdapter().getItemCount());
            String[] names = new String[3];
            for (int i = 0; i < 3; i++) {
                RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
                list.getAdapter().bindViewHolder(row, i);
                names[i] = ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString();
            }
            // The unnamed place is expected to be listed as "Masjid".
            assertEquals("Masjid Dekat|Masjid|Masjid Jauh", String.join("|", names));
            MapView mapView = map.findViewById(R.id.osmmap);
            assertEquals(3, mapView.getOverlays().stream().filter(o -> o instanceof Marker).count());
        } finally {
            server.stop(0);
        }
    }

    private static String mosque(String name, double lat, double lon) {
        return "{\"lat\":" + lat + ",\"lon\":" + lon + ",\"tags\":{\"name\":\"" + name + "\"}}";
    }
}
