package search;

import altitude.alarm.erol.apps.R;
import altitude.alarm.erol.apps.weather.WeatherUtils.ApiClient;

import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

import network.TrailsApiService;

/**
 * Suggests trail titles under a search box as the user types: the trails server's keyword search for the typed
 * text; picking one hands its title on.
 */
public class SuggestionController {
    private final AutoCompleteTextView input;
    private final CompositeDisposable requests = new CompositeDisposable();

    public SuggestionController(AutoCompleteTextView input, Consumer<String> onSelected) {
        this.input = input;
        // The dropdown items are the titles themselves, so the chosen item is passed on as a
        // String.
        input.setOnItemClickListener((parent, view, position, id) -> onSelected.accept((String) parent.getItemAtPosition(position)));
    }

    public void updateSuggestions(String query) {
        // Drops any earlier request still in flight, so a late answer for old text cannot replace
        // a newer list.
        requests.clear();
        // Text shorter than the box's threshold sends nothing, and the previous adapter stays.
        if (query.length() < input.getThreshold()) {
            return;
        }
        // A service is built on each call from the configured base address.
        TrailsApiService api = ApiClient.getClient(input.getContext().getString(R.string.trails_backend_base_url))
                .create(TrailsApiService.class);
        // Only the first page of keyword results feeds the suggestions.
        requests.add(api.searchKeywords(query, "YOUR_API_KEY", 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<GeoResponse>() {
                    @Override
                    public void onSuccess(GeoResponse response) {
                        // LinkedHashSet drops repeated titles and keeps the server's order.
                        Set<String> titles = new LinkedHashSet<>();
                        if (response.results != null) {
                            for (GeoResponse.SearchItem item : response.results) {
                                if (item.title != null) {
                                    titles.add(item.title);
                                }
                            }
                        }
                        input.setAdapter(new ArrayAdapter<>(input.getContext(), android.R.layout.simple_dropdown_item_1line,
                                new ArrayList<>(titles)));
                        // The list is shown only while the box has focus, so a late answer does
                        // not open over another field.
                        if (!titles.isEmpty() && input.hasFocus()) {
                            input.showDropDown();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }));
    }
}
