package altitude.alarm.erol.apps.tracks_search.ui.routes;

import app.map.LoadCallback;
import app.map.TrailsCallback;

import app.geo.PrefsUtils;
import app.geo.RouteFilter;
import app.geo.ServerApi;

import config.AppConfig;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import search.GeoResponse;
import search.SuggestionController;
import network.TrailsApiService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import com.firebase.geofire.GeoFireUtils;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryBounds;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;

import listeners.RouteItemListener;

import app.adapter.TripAdapter;

import trip.GeocacheLog;

import model.UserQuery;

import io.reactivex.rxjava3.schedulers.Schedulers;

import altitude.alarm.erol.apps.ActivityNames;
import altitude.alarm.erol.apps.R;
import altitude.alarm.erol.apps.dialog_activity.dialog_activity;
import altitude.alarm.erol.apps.form.advanced_search;
import altitude.alarm.erol.apps.tracks_search.RoutesSearch;
import altitude.alarm.erol.apps.promote_inapp;
import altitude.alarm.erol.apps.weather.WeatherUtils.ApiClient;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import io.reactivex.rxjava3.observers.DisposableSingleObserver;

import org.osmdroid.util.GeoPoint;

public class FragmentRoutes extends Fragment implements RouteItemListener, View.OnClickListener {

    private final ArrayList<GeocacheLog> routes = new ArrayList<>();
    private final RouteFilter filters = new RouteFilter();
    public interface RouteSelectionListener {
        public void onRoutesChanged(GeoPoint center, ArrayList<GeocacheLog.LogEntry> routes, String query, int activityCnt, GeocacheLog route);
    }
    double distanceScale = 1d;
    double displayScale = 1d;
    ArrayList<String> recentKeywords = new ArrayList<>();
    private TripAdapter adapter;
    private View progressView;
    private RecyclerView recyclerView;
    private int startPage = 1;
    private double[] location;
    private int searchRadiusKm = 1;
    private AutoCompleteTextView searchInput;
    private SuggestionController suggestions;
    private int searchState = 0;
    private String query="";
    private boolean firstTime = false;
    private DocumentSnapshot lastGeoDoc = null;
    private DocumentSnapshot lastDoc = null;
    private int page=1;
    private String countryCode = "US";

    private boolean premium = false;
    private int maxDailyUses = 5;
    private boolean firstLaunch = true;
    private View rootView;
    private boolean useFirestoreSort = true;
    private String sortField = "timeStamp";
    private DocumentSnapshot lastFilteredDoc;
    private SearchView searchView;
    private boolean useMongoBackend = true;
    RouteSelectionListener host;
    private CompositeDisposable disposables = new CompositeDisposable();
    /** The filtered requests' containers, disposed in onDestroy. */
    private final CompositeDisposable filteredRequests = new CompositeDisposable();
    /** The nearby paging cursor of each geohash range, by the range's start hash. */
    private final java.util.Map<String, DocumentSnapshot> geoCursors = new java.util.HashMap<>();
    private SearchCategories categories;
    private int expectedCount;
    private int doneCount;
    private String logTag = FragmentRoutes.class.getSimpleName();

    private void handleFirestoreResult(Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            int size = task.getResult().size();
            if (size > 0) {
                QuerySnapshot documentSnapshots = task.getResult();

                // The last document of this page becomes the cursor for the next page. A full page
                // of 15 is taken to mean that more results may exist.
                lastDoc = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                updateLoadMoreButton(size==15);
                addRoutes(size, ServerApi.parseTrails(documentSnapshots, (float) displayScale, new GeoPoint(location[0], location[1]), filters.showLabels, filters), true);
                Log.w("TAG", "queryByKeyWords  size"+size + " null? "+(lastDoc==null?1:0));
            }
            else {
                // An empty page shows the "sorry" dialog and disables load-more, and lastDoc keeps
                // its old value. A task that is not successful only hides the progress view.
                showDialogActivity(getString(R.string.sorry),getString(R.string.empty_route_list),38);
                updateLoadMoreButton(false);
                Log.w("TAG", "queryByKeyWords  size"+ size);
            }
        }

        progressView.setVisibility(View.GONE);
    }
    private void onQueryFailure(Exception e) {

        progressView.setVisibility(View.GONE);
        updateLoadMoreButton(false);
        showDialogActivity(getString(R.string.sorry),getString(R.string.empty_route_list),38);
    }
    private static void onDialogDismiss(DialogInterface dialog, int which) {  }
    private void onGuideConfirmed(DialogInterface dialog) {
            showTooltip(getString(R.string.map_points_title), getString(R.string.map_points_info), R.id.advancedButton, 1);
        }
    private void performSearch(String searchText) {
        // Each search by a non-premium user consumes one daily use. checkDailyUsage increments the
        // stored counter as it checks.
        if(premium|| checkDailyUsage()){
            if (!searchText.equals("")) {
                Log.i("TAG", "performSearch: " + searchText);
                progressView.setVisibility(View.VISIBLE);
                searchState = 4;
                query = searchText;
                // A new search resets paging and clears the list, so results from the previous
                // query are not mixed with the new ones.
                page = 1;
                lastDoc = null;
                routes.clear();
                adapter.notifyDataSetChanged();
            if(useMongoBackend){
                searchByKeywords(searchText);
            } else searchFirestoreByKeywords(searchText);
              } else {
                Log.w("TAG", "performSearch: empty query");
            }
        } else {
            showPremiumSnackbar();
        }


        // The keyboard is hidden in every case, including an empty query or the limit being
        // reached.
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }


    private void searchFirestoreByKeywords(String s) {
        String picText = s.toUpperCase();
        String newText = s.toLowerCase();
        // The query is sent as the upper-case words, the words as typed, the capitalized words and
        // the lower-case words, so a stored keyword in any of those casings can match.
        String[] textToArray = picText.split(" ");
        String[] textToArray2 = newText.split(" ");
        String[] capitalizedWords = new String[textToArray2.length];
        int j = 0;
        boolean fullCapitalChain = true;
        for (String s2 : textToArray2) {
            StringBuilder bui = new StringBuilder(s2);
            String caps = "";
            // An empty token, produced by a leading space or by two spaces in a row, has no first
            // character to capitalize. The loop stops here and the capitalized variants are left
            // out altogether, because the array would otherwise hold nulls.
            if(bui.toString().equals("")){
                fullCapitalChain = false;
                break;
            }
            bui.setCharAt(0, Character.toUpperCase(s2.charAt(0)));

            caps = bui.toString();
            capitalizedWords[j] = caps;
            j++;
        }

        String[] textToArray3 = s.split(" ");
        List<String> listList = Arrays.asList(textToArray);
        List<String> keywords = new ArrayList<>(listList);
        keywords.addAll(Arrays.asList(textToArray3));
        if (fullCapitalChain) {
            keywords.addAll(Arrays.asList(capitalizedWords));
        }
        keywords.addAll(Arrays.asList(textToArray2));
        // Firestore rejects an array-contains-any filter with more than 10 values, so the keyword
        // list is cut to its first 10 entries. Example: a two-word query with all variants gives 8
        // entries and nothing is removed; a six-word query gives 24 entries, so the last 14
        // (lower-case forms, then capitalized ones) are dropped.
        int fixLen = keywords.size() - 10;
        j = keywords.size();

        // keep at most 10 keywords
        for (int i = 0; i < fixLen; i++) {
            keywords.remove(j - i - 1);
        }

        Log.w("TAG", "queryByKeyWords " + keywords);

        Query query;
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            CollectionReference routesRef = firestore.collection("Routes");

        // With advanced filters active, the query adds a range filter on the chosen field
        // (distance or duration) and a country match, and does not order by timestamp. Without
        // filters, results are ordered newest first.
        if (filters.showLabels) {
            // lastDoc is the cursor for the next page. performSearch sets it to null so a fresh
            // search starts from the first page.
            if (lastDoc != null) {
                query = routesRef
                        .whereArrayContainsAny("keywords", keywords)
                        .whereGreaterThanOrEqualTo(filters.searchString,filters.offset)
                        .whereLessThanOrEqualTo(filters.searchString, filters.maxPoints)
                        .whereEqualTo("country_code", filters.filterName)
                    .startAfter(lastDoc)
                    .limit(15);
            } else {
                query = routesRef
                        .whereArrayContainsAny("keywords", keywords)
                        .whereGreaterThanOrEqualTo(filters.searchString,filters.offset)
                        .whereLessThanOrEqualTo(filters.searchString, filters.maxPoints)
                        .whereEqualTo("country_code", filters.filterName)
                        .limit(15);
            }
        } else {
            if (lastDoc != null) {
                query = routesRef.orderBy("timeStamp", Query.Direction.DESCENDING)
                .whereArrayContainsAny("keywords", keywords)
                .startAfter(lastDoc)
                .limit(15);
            } else {
                query = routesRef.orderBy("timeStamp", Query.Direction.DESCENDING)
                .whereArrayContainsAny("keywords", keywords)
                .limit(15);
            }
        }

        query.get()
                .addOnCompleteListener(task -> handleFirestoreResult(task))
                .addOnFailureListener(e-> onQueryFailure(e));

    }

    private void searchMongoByKeywords(String query) {
        Log.i(logTag, "queryByKeyWordsMongo: "+query);
        String BASE_URL = getString(R.string.trails_backend_base_url);
        TrailsApiService api = ApiClient.getClient(BASE_URL)
                .create(TrailsApiService.class);

        // Each successful or failed response disposes the shared container, and a disposed
        // container cannot take new subscriptions. A fresh container is created before every
        // request for that reason.
        if (disposables.isDisposed()) disposables = new CompositeDisposable();
        disposables.add(
                api.searchKeywords(query, "YOUR_API_KEY", page)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<GeoResponse>() {
                            @Override
                            public void onSuccess(GeoResponse response) {
                            if (response.results != null) {

                                int size = response.results.size();
                                if (size > 0) {
                                    boolean fullResponse = size == 15;
                                    // The page number advances only after a full page of 15, so a
                                    // short page is treated as the last one. Example: page 1
                                    // returns 15 items, so page becomes 2; page 2 returns 9 items,
                                    // so page stays 2 and load-more is disabled.
                                    page = fullResponse ? ++page : page;
                                    updateLoadMoreButton(fullResponse);
                                    addRoutes(size, ServerApi.convertTrails(response.results, (float) displayScale, new GeoPoint(location[0], location[1]), filters.showLabels,filters), true);

                                }
                                else {
                                    showDialogActivity(getString(R.string.sorry), getString(R.string.empty_route_list), 38);
                                    Log.e("TAG", "queryByKeyWordsMongoFiltered Error getting documents. " + query);
                                    updateLoadMoreButton(false);
                                    // An empty or missing result resets paging to the first page
                                    // for the next request.
                                    page = 1;
                                }
                            }
                            else {
                                showDialogActivity(getString(R.string.sorry),getString(R.string.empty_route_list),38);
                                page = 1;
                            }
                                disposables.dispose();

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e("TAG", "queryByKeyWordsMongoFiltered Error getting documents. " + e.getMessage());
                                showDialogActivity(getString(R.string.sorry),getString(R.string.distance_fail),38);
                                disposables.dispose();
                                page = 1;
                            }
                        })
        );
    }

    private void searchMongoFiltered(String query) {
        // The container is local to this request and disposed from inside its own callbacks; it is
        // also kept in filteredRequests, so onDestroy cancels this request.
        CompositeDisposable disposable = new CompositeDisposable();
        filteredRequests.add(disposable);

        String BASE_URL = getString(R.string.trails_backend_base_url);
        TrailsApiService api = ApiClient.getClient(BASE_URL)
                .create(TrailsApiService.class);

        // Booleans are sent as 1 or 0. The filter fields are passed in the order the service
        // method declares them.
        disposable.add(
                api.searchFiltered(query,
                                "YOUR_API_KEY",
                                filters.filterName,
                                filters.fromIndex,
                                filters.enabled ? 1 : 0,
                                filters.offset,
                                filters.maxPoints,
                                filters.reversed ? 1 : 0,
                                filters.selectedId,
                                page,
                                filters.highlightId,
                                location[0],
                                location[1],
                                filters.sortMode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<GeoResponse>() {
                            @Override
                            public void onSuccess(GeoResponse response) {
                                if (response.results != null) {
                                    int size = response.results.size();
                                    if (size > 0) {
                                        boolean fullResponse = size == 15;
                                        page = fullResponse ? ++page : page;
                                        updateLoadMoreButton(fullResponse);
                                        addRoutes(size, ServerApi.convertTrails(response.results, (float) displayScale, new GeoPoint(location[0], location[1]), filters.showLabels,filters), true);

                                    }
                                    else {
                                        showDialogActivity(getString(R.string.sorry), getString(R.string.empty_route_list), 38);
                                        Log.e("TAG", "queryByKeyWordsMongoFiltered Error getting documents. " + query);
                                        updateLoadMoreButton(false);
                                        page = 1;
                                    }
                                }
                                else {
                                    showDialogActivity(getString(R.string.sorry),getString(R.string.empty_route_list),38);
                                    page = 1;
                                }
                                disposable.dispose();

                            }
                            @Override
                            public void onError(Throwable e) {
                                Log.e("TAG", "queryByKeyWordsMongoFiltered Error getting documents. " + query );
                                showDialogActivity(getString(R.string.sorry),getString(R.string.distance_fail),38);
                                disposable.dispose();
                                page = 1;
                            }
                        })
        );
    }

    private void setupRecyclerView() {
        Log.w("TAG", "setupRecyclerView size: " + routes.size());
        adapter = new TripAdapter(routes, getActivity(), premium);
        adapter.setItemListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }


        });
        // State 2 skips the full refresh. No code in this class sets state 2; the values used here
        // are 1 and 3 for advanced filtering and 4 for keyword search.
        if (searchState != 2)
            adapter.notifyDataSetChanged();
    }
    private void showGuideDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.TooltipTheme);
        builder.setTitle(R.string.guide_title_tracks)
                .setMessage(getString(R.string.guide_message_tracks))
                .setPositiveButton(R.string.ok, (dialog, which) -> onDialogDismiss(dialog, which));

        // When the guide dialog closes it starts the tooltip chain: first the map-points tooltip
        // on the advanced button, then, through onTooltipAction, a second tooltip on load-more.
        builder.setOnDismissListener(dialog -> onGuideConfirmed(dialog));

        builder.create().show();
    }
    private void incrementPrefCount(@NonNull SharedPreferences prefs, String key, int currentCount) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, currentCount + 1);
        editor.apply();
    }
    private void loadRecommended(){
        loadRecommendedRoutes(false);
    }

    private void reloadRoutes() {
        routes.clear();
        adapter.notifyDataSetChanged();
        progressView.setVisibility(View.VISIBLE);
        loadFilteredFirstPage((float) displayScale);
    }

    private void showTooltip(String title, String message, int anchorViewId,int actCode) {
        GuideView.Builder builder = new GuideView.Builder(requireContext());

        builder.setTitle(title).setContentText(message)
                .setTargetView(rootView.findViewById(anchorViewId))
                .setDismissType(DismissType.outside)
                .setGravity(Gravity.auto)
                .setGuideListener(view -> onTooltipAction(actCode, view))
                .build().show();
    }

    private void checkAllLoaded() {
        if (doneCount == expectedCount) {
            // ALL ROUTES ARE READY
            Log.w("SIZE_TAG", "alex@@ DONE DONE DONE");
        }
    }

    /**
     * The stored counter is compared before it is incremented, so with maxDailyUses of 5 the
     * counts 0 through 4 are allowed, five uses, and the sixth call is refused. RoutesSearch
     * resets the counter on a new day.
     */
    private boolean checkDailyUsage() {
        RoutesSearch act = (RoutesSearch) getActivity();
        Objects.requireNonNull(act);
        SharedPreferences prefs = act.getPreferences(Context.MODE_PRIVATE);
        int currentCount = prefs.getInt("daily_use_cnt_tracks", 0);
        // The limit warning appears on the second use, when the stored count is 1.
        if(currentCount==1)
            showUsageLimitSnackbar();
        Log.w("TAG", "checkTrackUsage checkTrackUsage" + currentCount);
        boolean underLimit = currentCount < maxDailyUses;
        if (underLimit) {
            incrementPrefCount(prefs, "daily_use_cnt_tracks", currentCount);
        }
        return underLimit;
    }

    private void clearSearchView() {
        if(searchView!=null) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        }
    }

    private void setupSearchInput() {
        // Inline search UI (in this fragment's XML)
        searchInput = rootView.findViewById(R.id.search_input);
        MaterialButton sortButton = rootView.findViewById(R.id.search_sort);
        sortButton.setOnClickListener(this::onClick);

        // Set up suggestions using SuggestionController
        suggestions = new SuggestionController(searchInput, this::onSuggestionSelected);



        // Keyboard action listener: when user taps Search on keyboard, perform the search.
        searchInput.setOnEditorActionListener(this::onEditorAction);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String q = s.toString().trim();
                suggestions.updateSuggestions(q);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hide the search icon while there is text, show it again when the box is empty
                if (s.length() > 0) {
                    searchInput.setCompoundDrawables(null, null, null, null);
                } else {
                    Drawable search = ContextCompat.getDrawable(requireContext(), R.drawable.ic_search_24);
                    searchInput.setCompoundDrawablesWithIntrinsicBounds(search, null, null, null);
                }
            }
        });
    }

    private void applySearchArgs(RoutesSearch activity) {
        if (activity != null) {
            firstTime = activity.firstTime;
            location = activity.location;
            distanceScale = activity.distanceScale;
            // Any scale other than 1 is treated as miles. Kilometres are converted to display
            // miles with the km-to-mile factor, for example 10 km becomes about 6.21 mi.
            if (distanceScale != 1.0) {
                displayScale = 0.6213709712028503;
            }

            lastGeoDoc = activity.lastGeoDoc;
            countryCode = activity.countryCode;
            premium = activity.premium;
            maxDailyUses = activity.maxDailyUses;
        }
    }

    /**
     * newQuery == 1 continues each geohash range after its own last document for paging, and any
     * other value starts fresh.
     */
    private void queryNearbyGeohash(double distanceScale, String countryCode, int newQuery, boolean clearList) {
        // The radius is searchRadiusKm converted to metres. It grows by 1 km on each empty result,
        // up to 30 km.
        List<GeoQueryBounds> ranges = GeoFireUtils.getGeoHashQueryBounds(new GeoLocation(location[0], location[1]), searchRadiusKm*1000);
         FirebaseFirestore firestore = FirebaseFirestore.getInstance();
         List<Task<QuerySnapshot>> tasks = new ArrayList<>();
        com.google.firebase.firestore.Query query = null;
        if (newQuery==1) {
            for (GeoQueryBounds range : ranges) {
                query = firestore.collection("Routes")
                        .whereEqualTo("country_code", countryCode)
                        .orderBy("geohash")
                        .startAt(range.startHash)
                        .endAt(range.endHash)
                        .limit(20);
                if (geoCursors.containsKey(range.startHash))
                    query = query.startAfter(geoCursors.get(range.startHash));
                tasks.add(query.get());
            }
        } else {
            geoCursors.clear();
            searchState = 0;
            for (GeoQueryBounds range : ranges) {
                query = firestore.collection("Routes")
                        .whereEqualTo("country_code",countryCode)
                        .orderBy("geohash")
                        .startAt(range.startHash)
                        .endAt(range.endHash)
                        .limit(20);
                tasks.add(query.get());
            }
        }



         // query stays null only when there are no geohash ranges. In that case there is nothing
         // to wait for and load-more is disabled.
         if(query==null){
             updateLoadMoreButton(false);
             return;
         }
        // whenAllComplete resolves after every range query has finished, whether it succeeded or
        // failed. The results are then merged in one pass.
        Tasks.whenAllComplete(tasks)
                .addOnCompleteListener(task-> onGeohashQueriesComplete( tasks, ranges, distanceScale,  clearList,  countryCode,  newQuery, task));
    }
    private void loadRecommendedRoutes(boolean newQuery) {

        int actType = PrefsUtils.getPrefInt(requireContext(),"filterActType", -1);
        UserQuery userQuery = new UserQuery(location[0], location[1], countryCode, 2, actType);
        TrailsCallback callback = (success, result, queryNo) -> onRecommendationResult(newQuery,success, result, queryNo);
        Log.e("TAG", "getRecommandedRoutes recommender.recommendTrails " +countryCode + " "+ location[0] + " "+categories.hasFailedCategory());
        categories.loadAll(userQuery, callback);

    }

    private void queryRoutesByCountry(double distanceScale, String countryCode, int newQuery) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        com.google.firebase.firestore.Query query = null;
        // Paging by country uses the shared lastGeoDoc cursor, so switching between nearby and
        // country modes continues from whichever document was stored last.
        if(newQuery==1) {
                query = firestore.collection("Routes")
                        .whereEqualTo("country_code",countryCode)
                        .orderBy(sortField, com.google.firebase.firestore.Query.Direction.DESCENDING)
                        .limit(15)
                        .startAfter(lastGeoDoc);
        } else {
                // A fresh query starts a new list and ends any keyword or filtered search.
                searchState = 0;
                routes.clear();
                adapter.notifyDataSetChanged();
                query = firestore.collection("Routes")
                        .whereEqualTo("country_code",countryCode)
                        .orderBy(sortField, com.google.firebase.firestore.Query.Direction.DESCENDING)
                    .limit(15);
        }

        query.get()
        .addOnCompleteListener(task-> onCountryQueryResult(distanceScale, task))
        .addOnFailureListener(this::onCountryQueryFailure);
    }


    /**
     * The "-1" query value asks the backend for filtered results without keywords. Paging uses the
     * shared page field, which the response handlers advance or reset.
     */
    private void loadFilteredFirstPage(float distMultiplier) {
        CompositeDisposable disposable= new CompositeDisposable();
        filteredRequests.add(disposable);
        String BASE_URL = getString(R.string.trails_backend_base_url);
        TrailsApiService api = ApiClient.getClient(BASE_URL)
                .create(TrailsApiService.class);

        disposable.add(
                api.searchFiltered("-1",
                                "YOUR_API_KEY",
                                filters.filterName,
                                filters.fromIndex,
                                filters.enabled ? 1 : 0,
                                filters.offset,
                                filters.maxPoints,
                                filters.reversed ? 1 : 0,
                                filters.selectedId,
                                page,
                                filters.highlightId,
                                location[0],
                                location[1],
                                filters.sortMode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<GeoResponse>() {
                            @Override
                            public void onSuccess(GeoResponse response) {
                            if (response.results!=null){

                                int size = response.results.size();
                                if (size > 0) {
                                    boolean fullResponse = size == 15;
                                    page = fullResponse ? ++page : page;
                                    updateLoadMoreButton(fullResponse);
                                    addRoutes(size, ServerApi.convertTrails(response.results, distMultiplier, new GeoPoint(location[0], location[1]), false, null), true);

                                }
                                else {
                                    showDialogActivity(getString(R.string.no_route_with_selected_filters), getString(R.string.empty_route_list), 38);
                                    Log.w("TAG", "get_first_filtered_routes Error getting documents. ");
                                    updateLoadMoreButton(false);
                                    page=1;
                                }
                            }
                            else {
                                showDialogActivity(getString(R.string.no_route_with_selected_filters),getString(R.string.empty_route_list),38);
                                page=1;
                            }
                                disposable.dispose();

                            }
                            @Override
                            public void onError(Throwable e) {
                                Log.w("TAG", "get_first_filtered_routes Error getting documents. " );
                                showDialogActivity(getString(R.string.no_route_with_selected_filters),getString(R.string.empty_route_list),38);
                                disposable.dispose();
                                page = 1;
                            }
                        })
        );

    }


    /**
     * Incoming routes whose routeId is already in the list are dropped, so overlapping pages or
     * geohash ranges never insert duplicates. This check is quadratic in the list size.
     */
    private void addRoutes(int size, ArrayList<GeocacheLog> incomeRoutes, boolean notifyData) {
        List<GeocacheLog> newRouteList = new ArrayList<>();
        for (GeocacheLog log: incomeRoutes) {
            boolean log_exist = false;
            for (GeocacheLog oldLog: routes) {
                if(log.getFileName().equals(oldLog.getFileName())) {
                    log_exist = true;
                    break;
                }
            }
            if(log_exist)
                continue;

            newRouteList.add(log);
        }

        // If every incoming route is a duplicate, the method returns here. In that case the
        // progress view is left as it was and no images load.
        if(newRouteList.size()==0){
            return;
        }
        int routeCount = routes.size();
        routes.addAll(newRouteList);

        Log.w("TAG", "handleCloudRes  new routes ! notifyData: "+ notifyData + " startingNewIndex " + routeCount);
        adapter.notifyItemRangeInserted(routeCount, newRouteList.size());

        progressView.setVisibility(View.GONE);
        if (notifyData) {
            // The list scrolls to the start of the new batch. Example: 30 routes after adding a
            // page of 15 scroll to position 15. The argument is clamped at 0 when fewer routes
            // were added than size.
            recyclerView.scrollToPosition(Math.max(routes.size() - size, 0));
        }

        doneCount = 0;
        // Two image callbacks are expected per route. The count covers the whole list, not only
        // the new routes, while callbacks are registered only for the new ones.
        expectedCount = routes.size() * 2;

        // Image load observers for new routes
        for (int ii = routeCount; ii < routes.size(); ii++) {
            GeocacheLog log = routes.get(ii);
            // The index is copied into an effectively final local so the lambdas can capture it.
            int pos = ii;
            LoadCallback primaryCallback = () -> onRouteImageLoaded(pos, log);
            LoadCallback secondaryCallback = () -> onRouteTrackLoaded(log, pos);
            log.loadTrack(requireContext(), secondaryCallback);
            log.loadImage(requireContext(), primaryCallback);
        }
    }

    private void loadNextFilteredPage() {
        // The next filtered page is requested only when the previous response was full, because
        // only a full response advances page beyond 1.
        if (page>1) {
            // Any distance scale other than 1 means miles, so distances use the km-to-mile factor.
            float distMultiplier = distanceScale != 1 ? 0.621371F : 1.0F;
            loadFilteredFirstPage(distMultiplier);

        }
    }
    private void loadNextPage() {
        if (lastFilteredDoc!=null) {
            float distMultiplier = distanceScale != 1 ? 0.621371F : 1.0F;
            queryFilteredFirestoreNext(distMultiplier);
        }
    }

    private void searchByKeywords(String query) {
        if (filters.showLabels)
            searchMongoFiltered(query);
        else
            searchMongoByKeywords(query);
    }
    private void bindViews(View rv) {
        recyclerView = rv.findViewById(R.id.listRoutes);
        progressView = rv.findViewById(R.id.progressBar5);
        MaterialButton loadMore = rv.findViewById(R.id.loadMore);
        loadMore.setOnClickListener(this::onClick);
        MaterialButton advancedButton = rv.findViewById(R.id.advancedButton);
        advancedButton.setOnClickListener(this::onClick);
    }

    private void onTooltipAction(int actCode,View view) {
        if(actCode == 1){
            showTooltip(getString(R.string.track_info_title),getString(R.string.track_info_info), R.id.loadMore, 2);
        }
    }
    private void onSuggestionSelected(String suggestion) {
        if (suggestion != null) {
            // When user selects a suggestion we perform the search immediately.
            performSearch(suggestion);
            searchInput.dismissDropDown();
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String text = searchInput.getText().toString();
            performSearch(text);
            Log.w("TAG", "TVTV : "+text);
            searchInput.dismissDropDown();

            return true;
        }
        return false;
    }

    private void onGeohashQueriesComplete(List<Task<QuerySnapshot>> tasks, List<GeoQueryBounds> ranges, double distanceScale, boolean clearList, String countryCode, int newQuery, Task<List<Task<?>>> task) {
        ArrayList<GeocacheLog> incomeRoutes = new ArrayList<>();
        int totalCount = 0;
        for (int i = 0; i < tasks.size(); i++) {
            Task<QuerySnapshot> tt = tasks.get(i);
            // whenAllComplete also completes when a single task fails; a failed range query counts
            // as empty, so the other ranges' results are still used.
            int size = tt.isSuccessful() ? tt.getResult().size() : 0;
            QuerySnapshot snapshot = null;
            if(size>0)
            {
                snapshot = tt.getResult();
                // Each non-empty range keeps its own cursor; lastGeoDoc, which enables load-more,
                // holds the last document of the last non-empty range.
                lastGeoDoc = snapshot.getDocuments().get(snapshot.size() - 1);
                geoCursors.put(ranges.get(i).startHash, lastGeoDoc);
            }
            if (snapshot != null) {
                totalCount += size;
                incomeRoutes.addAll(ServerApi.parseTrails(snapshot, (float) distanceScale, new GeoPoint(location[0], location[1]), false, null));
            }
            Log.w("SIZE_TAG", "size = "+size+" total sizedoc = " +totalCount + " BETAFIVE " + searchRadiusKm);
        }
        updateLoadMoreButton(totalCount>0);
        if (totalCount > 0) {
            // The merged results are reversed before they are added, so the last range's documents
            // come first.
            Collections.reverse(incomeRoutes);
            if (clearList) {
                routes.clear();
                adapter.notifyDataSetChanged();
            }
            addRoutes(totalCount, incomeRoutes, true);
        } else {
            // widen the search radius and retry
            if (searchRadiusKm < 30) {
                searchRadiusKm++;
                queryNearbyGeohash(distanceScale, countryCode, newQuery, clearList);
            }
        }
    }

    private void onRecommendationResult(boolean newQuery, boolean success, List incomeRoutes, int queryNo) {
        if (incomeRoutes!=null){

            int size = incomeRoutes.size();
            if (size > 0) {
                Log.e("TAG", "getRecommandedRoutes OK getting documents. " );
                // Load-more stays enabled only while some recommendation category has failed. In
                // that case load-more calls loadRecommendedRoutes again to retry.
                updateLoadMoreButton(categories.hasFailedCategory());
                ArrayList<GeocacheLog> parsedList = ServerApi.convertTrails(incomeRoutes, (float) displayScale, new GeoPoint(location[0], location[1]), filters.showLabels, filters);
                addRoutes(size,parsedList, newQuery);
            }
            else {
                showDialogActivity(getString(R.string.all_routes_are_loaded),getString(R.string.distance_fail),38);
                Log.e("TAG", "getRecommandedRoutes Error getting documents. ");
                updateLoadMoreButton(categories.hasFailedCategory());

            }
        } else {
            showDialogActivity(getString(R.string.all_routes_are_loaded),getString(R.string.distance_fail),38);
            Log.e("TAG", "getRecommandedRoutes result is null");
        }
    }

    private void onCountryQueryResult(double distanceScale, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            int size = task.getResult().size();
            QuerySnapshot snapshot = null;

            if(size>0)
            {
                snapshot = task.getResult();
                lastGeoDoc = snapshot.getDocuments().get(snapshot.size() - 1);
            }
            if(snapshot!=null){
                updateLoadMoreButton(size==15);
                addRoutes(size, ServerApi.parseTrails(snapshot, (float) distanceScale, new GeoPoint(location[0], location[1]), false, null), true);
            }
        }
    }

    private void onCountryQueryFailure(Exception e) {
        progressView.setVisibility(View.GONE);
        updateLoadMoreButton(false);
    }

    /**
     * This is the Firestore path for the first filtered page. It stores lastFilteredDoc so that
     * loadNextPage can continue from it.
     */
    private void onDistanceQueryResult(float distMultiplier, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            int size = task.getResult().size();
            QuerySnapshot snapshot = null;
            if(size<=0) {
                updateLoadMoreButton(false);
            } else {
                updateLoadMoreButton(size==15);
                snapshot = task.getResult();
                lastFilteredDoc = snapshot.getDocuments().get(snapshot.size() - 1);
            }

            if(snapshot!=null){

                addRoutes(size, ServerApi.parseTrails(snapshot, distMultiplier, new GeoPoint(location[0], location[1]), false, null), true);
            }
        } else {
            Log.w("TAG", "Error getting documents.", task.getException());
        }
    }

    private void onFilteredPageResult(float distMultiplier, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            int size = task.getResult().size();
            QuerySnapshot snapshot = null;
            if(size<=0) {
                updateLoadMoreButton(false);
            } else {
                Log.w("TAG", "get_next_filtered_routes_paging ok getting documents.");
                updateLoadMoreButton(size==15);
                snapshot = task.getResult();
                lastFilteredDoc = snapshot.getDocuments().get(snapshot.size() - 1);
            }
            if(snapshot!=null)
            {
                // The state is set to 3 so that load-more keeps paging the filtered Firestore
                // results.
                searchState = 3;
                addRoutes(size, ServerApi.parseTrails(snapshot, distMultiplier, new GeoPoint(location[0], location[1]), false, null), true);
            }
        } else {
            Log.w("TAG", "get_next_filtered_routes_paging Error getting documents.", task.getException());
        }
    }

    /**
     * This runs for the primary image and counts toward the two callbacks expected per route.
     */
    private void onRouteImageLoaded(int pos, GeocacheLog log) {
        adapter.notifyItemChanged(pos);
        log.primaryImageLoaded = true;

        doneCount++;      // <-- Count when image loaded
        checkAllLoaded(); // <-- Check if all done
    }

    /**
     * This is the callback passed to loadTrack. It marks the secondary image loaded and
     * counts toward the same total.
     */
    private void onRouteTrackLoaded(GeocacheLog log, int pos) {
        log.secondaryImageLoaded=true;
        adapter.notifyItemChanged(pos);
        doneCount++;
        checkAllLoaded();
    }
    private boolean onSortMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id== R.id.menu_sort_top_rating) {
            // The page is reset only when the sort order actually changes. Picking the same order
            // keeps the current page, and reloadRoutes then requests that page.
            if(filters.sortMode!= ActivityNames.SortOrder.SORT_TOP_RATING.ordinal())
                page = 1;
            filters.sortMode = ActivityNames.SortOrder.SORT_TOP_RATING.ordinal();
        } else if (id== R.id.menu_sort_distance) {
            if(filters.sortMode!= ActivityNames.SortOrder.SORT_DISTANCE.ordinal())
                page = 1;
            filters.sortMode = ActivityNames.SortOrder.SORT_DISTANCE.ordinal();
        } else if (id== R.id.menu_sort_recent) {
            if(filters.sortMode!= ActivityNames.SortOrder.SORT_RECENT.ordinal())
                page = 1;
            filters.sortMode = ActivityNames.SortOrder.SORT_RECENT.ordinal();
        } else
            return false;
        reloadRoutes();
        return true;
    }

    private static void onSearchViewClick(View v) {
    }

    public void showUsageLimitSnackbar() {
            Snackbar.make(rootView.findViewById(R.id.routesLayout), R.string.limit_reached, 7000)
                    .setTextColor(Color.parseColor("#FFFFFF"))
                    .setActionTextColor(Color.parseColor("#FFFFFF"))
                    .setBackgroundTint(Color.parseColor("#F9A400"))
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) { }
                    }).show();

    }

    public void openPromoActivity(){

        startActivity(new Intent(getContext(), promote_inapp.class));
    }

    /**
     * The button's text colour is set only while the fragment is attached to an activity. The
     * enabled state is set either way.
     */
    public void updateLoadMoreButton(boolean enable) {
        MaterialButton loadMore = rootView.findViewById(R.id.loadMore);

        Context context = getActivity();
        if(enable) {
            loadMore.setEnabled(true);
            if(context!=null) {
                 loadMore.setTextColor(context.getColor(R.color.light_yellow));
            }

        } else {
            loadMore.setEnabled(false);
            if(context!=null) {
                loadMore.setTextColor(context.getColor(R.color.gray_20));
            }
        }
    }
    public void showDialogActivity(String title, String message,int actCode) {
        Intent intent = new Intent(getContext(), dialog_activity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", message);
        intent.putExtra("act_code",actCode);
        // The request code is passed through as actCode. Every call in this class uses 38, and
        // onActivityResult does not handle 38.
        startActivityForResult(intent,actCode);
    }
    public void showPremiumSnackbar(){
        Snackbar.make(rootView.findViewById(R.id.routesLayout), R.string.reach_daily_limit, 8500)
                .setTextColor(Color.parseColor("#FFFFFF"))
                .setActionTextColor(Color.parseColor("#FFFFFF"))
                .setBackgroundTint(Color.parseColor("#F9A400"))
                .setAction(R.string.get_inApp, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openPromoActivity();
                    }
                }).show();
    }

    @Override
    public void onRoutesChanged(GeoPoint center, ArrayList<GeocacheLog.LogEntry> incomeRoutes, String query, int activityCnt, GeocacheLog route) {
        host.onRoutesChanged(center, incomeRoutes, query, activityCnt, route);
    }


    public void queryFirestoreByDistance( float multiplier){
        // connect to db, to download selected routes
        String activityField = filters.searchString;
        Log.w("FILTER" , "Query for from by distance? " +activityField + " "+filters.offset + " to " + filters.maxPoints+ " type: "+filters.fromIndex + " code: " + filters.filterName + " " );
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference routesRef = db.collection("Routes");
        routesRef
                .whereGreaterThanOrEqualTo(activityField,filters.offset)
                .whereLessThanOrEqualTo(activityField, filters.maxPoints)
                .whereEqualTo("country_code", filters.filterName)
                .whereIn("actType",  Collections.singletonList(filters.fromIndex))
                .limit(15)
                .get()
                .addOnCompleteListener(task -> onDistanceQueryResult(multiplier, task));
    }

    public void queryFilteredFirestoreNext( float multiplier){
        String activityField = filters.searchString;

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference routesRef = db.collection("Routes");
        routesRef.whereGreaterThanOrEqualTo(activityField,filters.offset)
                .whereLessThanOrEqualTo(activityField, filters.maxPoints)
                .whereEqualTo("country_code", filters.filterName)
                .whereIn("actType", Collections.singletonList(filters.fromIndex))
                .limit(15)
                .startAfter(lastFilteredDoc)
                .get()
                .addOnCompleteListener(task -> onFilteredPageResult(multiplier, task));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof FragmentRoutes.RouteSelectionListener) {
            host = (FragmentRoutes.RouteSelectionListener) getActivity();
        }
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 24 is the advanced search screen started from onClick.
        if (requestCode == 24) {
            TextView advancedText = rootView.findViewById(R.id.advancedButton);
            clearSearchView();
            if (resultCode == Activity.RESULT_OK) {
                if(searchState!=3)
                    searchState = 1;

                filters.fromIndex = data.getIntExtra("activity_type",-1);
                filters.creatorId = data.getIntExtra("max_duration",-1);
                filters.rowId = data.getIntExtra("activity_distance",-1);
                filters.enabled = data.getBooleanExtra("byDistance",true);
                filters.filterName =  data.getStringExtra("c_code");
                filters.offset = data.getIntExtra("range_from",0);
                filters.maxPoints = data.getIntExtra("range_to",70);
                filters.reversed = data.getBooleanExtra("loop_only",false);
                filters.selectedId = data.getIntExtra("difficulty_type",-1);
                Log.w("TAG", "activity_type "+ filters.fromIndex);
                float distMultiplier = distanceScale != 1 ? 0.621371F : 1.0F;
                // The search screen sends its maximum distance in the user's unit. Dividing by the
                // factor converts miles to km, for example 10 mi becomes 16 km after truncation.
                filters.highlightId = (int)(data.getIntExtra("distance_max_away",-1) / distMultiplier);


                if(filters.enabled) {
                    // A distance range is stored in km: the values 5 to 10 mi become 8 to 16. A
                    // duration range given in hours is converted to seconds: 2 hours becomes 7200.
                    filters.offset = (int) (filters.offset / distMultiplier);
                    filters.maxPoints = (int) (filters.maxPoints / distMultiplier);
                    filters.searchString = "gDistanceMetric";
                }
                else {
                    filters.offset *= 3600;
                    filters.maxPoints *= 3600;
                    filters.searchString = "diffSec";
                }

                // The list is cleared and the adapter told before the new query runs, so stale
                // rows are not shown alongside filtered ones.
                routes.clear();
                adapter.notifyDataSetChanged();
                page = 1;

                if(useMongoBackend)
                    loadFilteredFirstPage(distMultiplier);
                else
                    queryFirestoreByDistance(distMultiplier);

                advancedText.setText(String.format("%s \u2705", getString(R.string.advanced)));

                filters.showLabels = true;
                searchState = 3;
            } else {
                // Result code 107 from the advanced screen turns filtering off without reloading
                // the list.
                if(resultCode == 107){
                    filters.showLabels = false;
                    advancedText.setText(String.format("%s", getString(R.string.advanced)));
                    searchState = 3;
                }
            }


        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.loadMore){
            // Load-more continues whichever mode is active: keyword search (state 4), filtered
            // results (states 1 and 3), or the recommended, country or nearby browsing otherwise.
            if(searchState == 4) {
                if (useMongoBackend) {
                    searchByKeywords(query);
                } else {
                    searchFirestoreByKeywords(query);
                }
            } else if (searchState == 1 || searchState == 3) {
                clearSearchView();
                if (useMongoBackend)
                    loadNextFilteredPage();
                else
                    loadNextPage();
            } else {
                clearSearchView();
                // A pending failed recommendation category takes priority and is retried.
                // Otherwise paging needs an existing cursor.
                if (lastGeoDoc != null || categories.hasFailedCategory()){
                    if(categories.hasFailedCategory()) {
                        loadRecommendedRoutes(true);
                    } else if (useFirestoreSort) {
                        queryRoutesByCountry(displayScale, countryCode,1);
                    } else {
                        queryNearbyGeohash(displayScale, countryCode,1, false);
                    }
                }
            }

        } else if(id == R.id.advancedButton){

            if(premium|| checkDailyUsage()) {
                Intent intent = new Intent(getContext(), advanced_search.class);
                intent.putExtra("firstTime", firstTime);
                intent.putExtra("premium", premium);
                intent.putExtra("c_code", countryCode);
                if (distanceScale != 1)
                    intent.putExtra("isMiles", true);
                // firstTime is sent to the advanced screen only once, on the first open.
                firstTime = false;
                startActivityForResult(intent,24);
            } else showPremiumSnackbar();
        } else if (id == R.id.search_sort){
            PopupMenu popupMenu = new PopupMenu(requireContext(), v);
            popupMenu.inflate(R.menu.sort_menu_routes);
            popupMenu.setOnMenuItemClickListener(this::onSortMenuItemClick);
            popupMenu.show();
        }
    }
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();
        inflater.inflate(R.menu.map_app_bar_menu, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        menu.findItem(R.id.action_search);
        // The host activity must be RoutesSearch. The cast fails for any other host.
        ActionBar actionBar = ((RoutesSearch) getContext()).getSupportActionBar();
        Objects.requireNonNull(actionBar);
        Context themedContext = actionBar.getThemedContext();
        searchView =
                new SearchView(themedContext);
        searchView.setQueryHint(getString(R.string.hint_for_keywords));

        ActionBar myActionBar = ((RoutesSearch) getContext()).getSupportActionBar();
        if (myActionBar != null) {
            // Define your desired background color
            int backgroundColor = ContextCompat.getColor(getContext(), R.color.md_theme_primary);

            // Convert the color to a ColorDrawable
            ColorDrawable colorDrawable = new ColorDrawable(backgroundColor);

            // Set the background of the ActionBar
            myActionBar.setBackgroundDrawable(colorDrawable);
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setActionView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String QueryText) {
                // This duplicates performSearch but does not hide the keyboard. Returning false
                // lets the SearchView perform its default submit handling.
                if(premium|| checkDailyUsage()){
                    if (!QueryText.equals("")) {
                        progressView.setVisibility(View.VISIBLE);
                        searchState = 4;
                        query = QueryText;
                        page = 1;
                        lastDoc = null;
                        routes.clear();
                        adapter.notifyDataSetChanged();
                        if(useMongoBackend){
                            searchByKeywords(QueryText);
                        } else searchFirestoreByKeywords(QueryText);
                    }
                } else {
                    showPremiumSnackbar();
                }

                return false;
            }

        });

        searchView.setOnClickListener(FragmentRoutes::onSearchViewClick);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_routes, container, false);
        bindViews(rootView);

        // Get the arguments from the activity
        RoutesSearch activity = (RoutesSearch) getActivity();
        applySearchArgs(activity);
        // The backend choice is read before any query is made, because loadRecommended and every
        // later search branch on it.
        useMongoBackend = AppConfig.instance.isMongoEnabled();
        setupRecyclerView();
        setHasOptionsMenu(true);
        // firstLaunch is an instance field, so recommendations load only on this instance's first
        // onCreateView and not when the view is recreated.
        if(firstLaunch) {
            categories = new SearchCategories(2);
            progressView.setVisibility(View.VISIBLE);
            // The filter country defaults to the activity's country code until the advanced screen
            // supplies one.
            filters.filterName =  countryCode;

            loadRecommended();

            firstLaunch = false;
        }

        // The guide is shown once. The preference flag is written immediately, so it will not show
        // again even if the dialog is dismissed.
        if(!PrefsUtils.getPrefBoolean(requireContext(), "guide_tracks_visit",false)){
            showGuideDialog();
            PrefsUtils.putPrefBoolean(requireContext(), "guide_tracks_visit",true);
        }


        // ---------------------
        // Inline search input + suggestions integration
        // ---------------------
        setupSearchInput();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (categories != null) {
            categories.cancelAll();
        }

        // The keyword-search container and the filtered requests' containers are disposed here.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        filteredRequests.dispose();
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Check the item id
        int id = item.getItemId();
        switch (id) {
            case R.id.action_near_me:
                // The near-me option starts a fresh geohash query that clears the list. The
                // useFirestoreSort flag makes later load-more clicks use geohash paging.
                useFirestoreSort = false;
                queryNearbyGeohash(displayScale, countryCode,0,true);
                break;
            case R.id.action_recent:
                sortField = "timeStamp";
                useFirestoreSort = true;
                queryRoutesByCountry(displayScale, countryCode,0);
                break;
            // There is no break after this case, but as the last case it makes no difference.
            case R.id.action_top_rated:
                useFirestoreSort = true;
                sortField = "stars";
                queryRoutesByCountry(displayScale, countryCode,0);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


}
