/*
 * Shows an osmdroid map centred on the device's last known location or on fixed fallback
 * coordinates, fills an address field by reverse lookup, and asks the public Overpass API for
 * Muslim places of worship within 1500 m of the centre. Results are ranked by straight-line
 * distance: the nearest 20 become map markers and the nearest 10 fill a RecyclerView list. Each
 * time a touch on the map ends, the same lookups run again for the new map centre. Network work
 * runs on a single-thread executor and posts results back with runOnUiThread, where mapMarkers and
 * mosqueList are replaced in place. Tapping a marker or a row's route button offers navigation in
 * an external maps app.
 */
package com.prisabex.tahlil.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prisabex.tahlil.R;
import com.prisabex.tahlil.service.LocationService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

public class MapActivity extends AppCompatActivity {

    private MapView mMap;
    private EditText editText;
    private FloatingActionButton fab;
    /**
     * Starting centre; never null after onCreate, because a Location built from the default
     * coordinates replaces a missing or failed lookup.
     */
    private Location location;
    private LocationService locationService;
    private View progressBar;
    
    /**
     * One worker thread, so mosque queries run one at a time in the order they were submitted; it
     * is shut down in onDestroy and recreated by loadNearbyMosques if found shut down.
     */
    private ExecutorService executorService;
    /**
     * Fallback coordinates, used when no last known location is available.
     */
    private static final double DEFAULT_LATITUDE = -6.2088;
    private static final double DEFAULT_LONGITUDE = 106.8456;

    // UI daftar masjid terdekat
    private RecyclerView rvNearbyMosques;
    private MosqueAdapter mosqueAdapter;
    /**
     * Shared with mosqueAdapter by reference, so it is cleared and refilled in place, never
     * reassigned, and the adapter is then notified.
     */
    private List<MosqueModel> mosqueList = new ArrayList<>();
    
    // Simpan marker untuk dikelola/dihapus nanti
    private List<Marker> mapMarkers = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Created before initializeMap starts the first lookup, so loadNearbyMosques finds a live
        // executor.
        executorService = Executors.newSingleThreadExecutor();
        initializeViews();

        // Setup RecyclerView
        rvNearbyMosques.setLayoutManager(new LinearLayoutManager(this));
        mosqueAdapter = new MosqueAdapter(mosqueList);
        rvNearbyMosques.setAdapter(mosqueAdapter);

        showLoading(false);

        locationService = new LocationService(this);
        
        // Any exception from the lookup is treated the same as having no fix.
        try {
            location = locationService.getLastKnownLocation();
        } catch (Exception e) {
            location = null;
        }

        if (location == null) {
            location = new Location("default");
            location.setLatitude(DEFAULT_LATITUDE);
            location.setLongitude(DEFAULT_LONGITUDE);
            Toast.makeText(this, "Menggunakan lokasi default", Toast.LENGTH_SHORT).show();
        }
        
        // osmdroid configuration is set here, before initializeMap picks the tile source; the user
        // agent is the package name and the settings are read from the private preferences file
        // named after the app.
        Configuration.getInstance().setUserAgentValue(getPackageName());
        Configuration.getInstance().load(
                getApplicationContext(), 
                getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE)
        );

        // Without the map view the activity closes instead of running any lookups.
        if (mMap != null) {
            initializeMap();
        } else {
            Toast.makeText(this, "Tidak dapat memuat peta", Toast.LENGTH_SHORT).show();
            finish();
        }

        if (fab != null) {
            // The button only closes this screen.
            fab.setOnClickListener(view -> finish());
        }
    }

    private void initializeViews() {
        try {
            mMap = findViewById(R.id.osmmap);
            editText = findViewById(R.id.et_address);
            fab = findViewById(R.id.fab_location);
            progressBar = findViewById(R.id.progressBar);
            rvNearbyMosques = findViewById(R.id.rv_nearby_mosques);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeMap() {
        try {
            mMap.setTileSource(TileSourceFactory.MAPNIK);
            mMap.setMultiTouchControls(true);

            IMapController controller = mMap.getController();
            controller.setZoom(17.0);

            GeoPoint startPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
            controller.setCenter(startPoint);

            MyLocationNewOverlay locationOverlay = new MyLocationNewOverlay(mMap);
            mMap.getOverlays().add(locationOverlay);

            // The first address and mosque lookup runs for the start point before the touch
            // listener is attached, so every later lookup comes from a completed touch.
            updateAddressAndMosques(location.getLatitude(), location.getLongitude());
            setupMapListeners();

        } catch (Exception e) {
            // A failure during setup is logged and leaves the map in whatever state it had
            // reached.
            e.printStackTrace();
        }
    }

    /** Counts the address lookups on the UI thread, so an older one that ends last is dropped. */
    private int addressLookups;

    /**
     * Shows the spinner, then starts two independent lookups: the address on a new plain thread
     * and the mosques on the executor. Only the mosque task hides the spinner again, so the
     * address may arrive before or after it disappears.
     */
    private void updateAddressAndMosques(double lat, double lon) {
        showLoading(true);

        if (editText != null && locationService != null) {
            int lookup = ++addressLookups;
            new Thread(() -> {
                String address = locationService.getAddressFromCoordinates(lat, lon);
                runOnUiThread(() -> {
                    // The screen may have started finishing while the lookup ran, so the text is
                    // set only if it is still live and this is the latest lookup; a null or
                    // empty address shows a not-found message.
                    if (!isFinishing() && editText != null && lookup == addressLookups) {
                        editText.setText((address != null && !address.isEmpty())
                                ? address
                                : "Alamat tidak ditemukan");
                    }
                });
            }).start();
        }

        loadNearbyMosques(lat, lon);
    }

    private void loadNearbyMosques(double lat, double lon) {
        // After shutdownNow the old executor rejects new work, so a fresh one is made to accept
        // the task.
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadExecutor();
        }

        executorService.execute(() -> {
            HttpURLConnection connection = null;

            try {
                int radius = 1500;
                // Overpass QL asking for nodes within radius metres of lat,lon tagged as a Muslim
                // place of worship, as JSON; lat 1.25 and lon 3.5 give node(around:1500,1.25,3.5).
                String query = "[out:json];node(around:" + radius + ","
                        + lat + "," + lon + ")"
                        + "[\"amenity\"=\"place_of_worship\"]"
                        + "[\"religion\"=\"muslim\"];out;";

                String urlString = "https://overpass-api.de/api/interpreter?data=" + query;

                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Connect and read each wait at most 10 seconds; a timeout goes to the catch
                // below, which hides the spinner and keeps the old markers and rows.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));

                StringBuilder result = new StringBuilder();
                String line;

                // Checks between lines so a closing screen stops reading early; that return skips
                // the UI update, and the finally block still disconnects.
                while ((line = reader.readLine()) != null) {
                    if (isFinishing()) {
                        reader.close();
                        return;
                    }
                    result.append(line);
                }
                reader.close();

                // A response without an elements array throws here and takes the catch path.
                JSONObject json = new JSONObject(result.toString());
                JSONArray elements = json.getJSONArray("elements");

                // Kita gunakan List baru untuk menyimpan semua hasil pembacaan + jarak
                List<MosqueModel> fetchedMosques = new ArrayList<>();

                for (int i = 0; i < elements.length(); i++) {
                    JSONObject element = elements.getJSONObject(i);
                    // getDouble throws if either key is absent, which abandons the whole result
                    // set for this lookup.
                    double placeLat = element.getDouble("lat");
                    double placeLon = element.getDouble("lon");

                    // Label used for places with no tags or no name tag.
                    String name = "Masjid";
                    if (element.has("tags")) {
                        JSONObject tags = element.getJSONObject("tags");
                        if (tags.has("name")) {
                            name = tags.getString("name");
                        }
                    }

                    // Hitung jarak dan simpan ke objek
                    float[] results = new float[1];
                    // Straight-line distance in metres from the queried point, which
                    // distanceBetween writes into results[0].
                    Location.distanceBetween(lat, lon, placeLat, placeLon, results);
                    float distanceInMeters = results[0];
                    
                    fetchedMosques.add(new MosqueModel(name, placeLat, placeLon, distanceInMeters));
                }

                // --- SORTING BERDASARKAN JARAK ---
                Collections.sort(fetchedMosques, (m1, m2) -> Float.compare(m1.distance, m2.distance));

                // Mengisi List dengan MAKSIMAL 10 data saja
                List<MosqueModel> tenNearestMosques = new ArrayList<>();
                // After the ascending sort the first entries are the nearest; 23 results give 10
                // rows and 4 results give 4.
                int limit = Math.min(fetchedMosques.size(), 10);
                for (int i = 0; i < limit; i++) {
                    tenNearestMosques.add(fetchedMosques.get(i));
                }

                // Views and overlays are changed on the main thread, and only if the screen did
                // not close while the request ran.
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        try {
                            // Bersihkan marker lama
                            for (Marker oldMarker : mapMarkers) {
                                // Removes the previous batch of markers first, so repeated lookups
                                // don't pile them up; the location overlay is not in mapMarkers
                                // and stays.
                                mMap.getOverlays().remove(oldMarker);
                            }
                            mapMarkers.clear();

                            // --- KODE MEMBUAT MARKER DI PETA ---
                            Drawable mosqueIcon = ContextCompat.getDrawable(this, R.drawable.ic_mosque); 
                            
                            // Falls back to osmdroid's default marker drawable if the app icon
                            // can't be loaded.
                            if (mosqueIcon == null) {
                                mosqueIcon = ContextCompat.getDrawable(this, org.osmdroid.library.R.drawable.marker_default);
                            }

                            // Gambar marker di peta sesuai hasil yang difilter (misal 20 marker terdekat)
                            // (Tetap pakai fetchedMosques biar peta kita rame, walau list kebawah cuma 10)
                            int mapLimit = Math.min(fetchedMosques.size(), 20);
                            // Markers use the first 20 sorted results, more than the list shows:
                            // 23 results give 20 markers and 10 rows.
                            for (int i = 0; i < mapLimit; i++) {
                                MosqueModel mosque = fetchedMosques.get(i);
                                Marker marker = new Marker(mMap);
                                marker.setPosition(new GeoPoint(mosque.lat, mosque.lon));
                                marker.setTitle(mosque.name);
                                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
                                marker.setIcon(mosqueIcon);
                                // Returning true marks the tap as handled; the info window opens
                                // and the navigation prompt follows.
                                marker.setOnMarkerClickListener((mapMarker, mapView) -> {
                                    mapMarker.showInfoWindow();
                                    showNavigationDialog(mosque.name, mosque.lat, mosque.lon);
                                    return true;
                                });
                                mMap.getOverlays().add(marker);
                                mapMarkers.add(marker);
                            }
                            mMap.invalidate();
                            // --- AKHIR KODE MARKER ---

                            // UPDATE LIST UI DENGAN DATA 10 TERDEKAT SAJA
                            mosqueList.clear();
                            // Refills in place so mosqueAdapter, which holds this same list, shows
                            // the new rows.
                            mosqueList.addAll(tenNearestMosques);
                            mosqueAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Hides the spinner whether building the markers succeeded or threw.
                            showLoading(false);
                        }
                    }
                });

            } catch (Exception e) {
                // On a network, read or parse failure the spinner is hidden on the main thread and
                // the existing markers and rows are kept.
                e.printStackTrace();
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        showLoading(false);
                    }
                });
            } finally {
                // Runs on every exit path, including the early return while finishing.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
    
    /**
     * Asks before leaving the app; the confirm button sends a navigation intent for the
     * coordinates to a fixed maps package, and if starting it throws, a toast is shown instead.
     */
    private void showNavigationDialog(String name, double lat, double lon) {
        if (!isFinishing() && !isDestroyed()) {
            try {
                new AlertDialog.Builder(this)
                        .setTitle("Rute ke Masjid")
                        .setMessage("Buka Google Maps menuju " + name + "?")
                        .setPositiveButton("Buka Rute", (dialog, which) -> {
                            try {
                                // For lat 1.25 and lon 3.5 the URI is
                                // google.navigation:q=1.25,3.5.
                                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lon);
                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                mapIntent.setPackage("com.google.android.apps.maps");
                                startActivity(mapIntent);
                            } catch (Exception e) {
                                Toast.makeText(this, "Aplikasi Google Maps tidak terinstall", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("Batal", null)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupMapListeners() {
        // Scroll and zoom events return false and start nothing; lookups come only from the touch
        // listener below.
        mMap.setMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) { return false; }
            @Override
            public boolean onZoom(ZoomEvent event) { return false; }
        });

        mMap.setOnTouchListener((v, event) -> {
            // Only lifting the finger starts a lookup, so a drag makes one query for its final
            // centre rather than one per move event; a tap without moving reruns it for the same
            // centre.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                GeoPoint center = (GeoPoint) mMap.getMapCenter();
                updateAddressAndMosques(center.getLatitude(), center.getLongitude());
            }
            // Returning false lets the map still handle the touch for panning and zooming.
            return false;
        });
    }

    /**
     * progressBar is null when the layout lacks that view, so the check keeps this a no-op then.
     */
    private void showLoading(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView is kept in step with the activity lifecycle through onResume, onPause and
        // onDetach.
        if (mMap != null) mMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMap != null) mMap.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued lookups and interrupts a running one; callbacks it still posts
        // are guarded by the isFinishing and isDestroyed checks.
        if (executorService != null) executorService.shutdownNow();
        if (mMap != null) mMap.onDetach();
    }

    // --- ADAPTER UNTUK LIST MASJID ---
    public class MosqueAdapter extends RecyclerView.Adapter<MosqueAdapter.ViewHolder> {

        private List<MosqueModel> list;

        /**
         * Keeps the caller's list reference, so the activity's in-place changes to mosqueList
         * decide what is shown.
         */
        public MosqueAdapter(List<MosqueModel> list) {
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mosque, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            MosqueModel item = list.get(position);
            holder.tvName.setText(item.name);

            // Format Jarak
            String distanceStr;
            // Under 1000 m shows whole metres, otherwise kilometres with two decimals in the
            // default locale: 850.4 gives 850 Meter and 1234.5 gives 1.23 Km.
            if (item.distance < 1000) {
                distanceStr = String.format("%.0f Meter", item.distance);
            } else {
                distanceStr = String.format("%.2f Km", item.distance / 1000.0f);
            }
            holder.tvDistance.setText(distanceStr);

            // Action Button "Rute"
            holder.btnRoute.setOnClickListener(v -> {
                // 1. Zoom ke lokasi di peta
                if (mMap != null) {
                    // Centres on the mosque at zoom 19 before the navigation prompt.
                    mMap.getController().animateTo(new GeoPoint(item.lat, item.lon));
                    mMap.getController().setZoom(19.0);
                }

                // 2. Buka Google Maps
                showNavigationDialog(item.name, item.lat, item.lon);
            });
            
            // Action klik item (arahkan peta ke lokasi masjid)
             holder.itemView.setOnClickListener(v -> {
                // A row tap only moves the map; moving it in code sends no touch event, so no new
                // lookup starts.
                if (mMap != null) {
                    mMap.getController().animateTo(new GeoPoint(item.lat, item.lon));
                    mMap.getController().setZoom(19.0);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Holds the row's name, distance and route views, found once in item_mosque, so binding
         * doesn't search for them again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName, tvDistance;
            LinearLayout btnRoute;

            public ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                tvDistance = itemView.findViewById(R.id.tv_distance);
                btnRoute = itemView.findViewById(R.id.btn_route);
            }
        }
    }

    // --- MODEL DATA ---
    public static class MosqueModel {
        /**
         * Filled once per result; distance is in metres from the queried point and drives both the
         * sort and the row text.
         */
        String name;
        double lat, lon;
        float distance;

        public MosqueModel(String name, double lat, double lon, float distance) {
            this.name = name;
            this.lat = lat;
            this.lon = lon;
            this.distance = distance;
        }
    }
}
