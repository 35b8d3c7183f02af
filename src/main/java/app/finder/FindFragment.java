/*
 * Builds the discover screen: once the activity is created it asks MusicRepository for data, then
 * fills three top covers and a vertical list of sections from the shared config array held by
 * AppSession. Repository and network callbacks are moved to the main thread before touching views,
 * and each step returns early once the fragment has lost its context. When the session media type
 * is "2", an artist list is fetched over the network and added as a "singer" section ahead of the
 * config sections. Taps on covers or section items store the picked item or list in AppState
 * before opening FinderActivity or FinderListActivity.
 */
package app.finder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatetix.music.free.music.download.App;
import com.quatetix.music.free.music.download.FinderActivity;
import com.quatetix.music.free.music.download.FinderListActivity;
import com.quatetix.music.free.music.download.MainActivity;
import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.SearchActivity;
import com.quatetix.music.free.music.download.view.FindItem;

import app.api.ApiClient;
import app.api.AppSession;
import app.api.CommonParams;
import app.api.MusicRepository;
import app.imageloader.ImageLoader;
import app.listener.FindItemCallback;
import app.media.tools.PreferenceStore;
import app.util2.model.FindMenuItem;
import app.ui.ProgressFragment;
import app.util.bundle.BundleUtils;
import app.util2.AdTracker;
import app.util2.AppState;
import app.util2.JsonUtil;
import app.util2.MainHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends ProgressFragment {

    public LinearLayout searchLayout;
    public LinearLayout container;
    /**
     * Slots 0 to 2 are filled by bindTopItems from config entries 0 to 2, which is why addSections
     * starts its loop at index 3.
     */
    public ImageView []topCovers = new ImageView[3];
    public TextView []topTitles = new TextView[3];

    public FindFragment() {
    }

    /**
     * Registers one callback with MusicRepository.loadAllData using the application context.
     * onStatus and onLoaded each hop to the main thread before using views; onError does nothing,
     * so a failed load leaves the screen with no covers or sections.
     */
    public final void loadFindData() {
        MusicRepository.loadAllData(
                getContext().getApplicationContext(),
                new MusicRepository.DataCallback() {
                    @Override
                    public void onStatus(final String apiVersion) {
                        try {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (getContext() == null)
                                                return;

                                            // Copies the session media type into AppState as the
                                            // API version, then asks the host to refresh its mine
                                            // tab; the cast requires the host activity to be
                                            // MainActivity.
                                            AppState.getInstance().setApiVersion(AppSession.getInstance().getMediaType());
                                            ((MainActivity) getActivity()).refreshMineFragment();
                                            // The preference defaults to true and is set to false
                                            // right after the event is tracked, so with ad source
                                            // "1" the event fires at most once for as long as the
                                            // stored flag stays false.
                                            if (BundleUtils.getAdSource(getContext()).equals("1") && PreferenceStore.getInstance(getContext()).getBooleanOrDefault("download_key", true)) {
                                                AdTracker.trackEvent(App.getInstance(), "ad_user", "下载开启次数");
                                                PreferenceStore.getInstance(getContext()).putBoolean("download_key", false);
                                            }
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onLoaded(String cacheJson, String netJson, ArrayList<FindMenuItem> findMenuItems) {
                        try {
                            // Posted to the main handler because bindTopItems and addSections
                            // create and change views.
                            MainHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getContext() == null)
                                        return;

                                    // Covers are bound before any section is added, so they show
                                    // even when the artist request is slow or fails.
                                    bindTopItems();

                                    // Both outcomes of the artist request end in addSections(), so
                                    // config sections appear either way. If the reply is not a
                                    // JSON array, the catch adds the config sections without the
                                    // artist section.
                                    if (AppSession.getInstance().getMediaType().equals("2")) {
                                        // Media type "2" adds a network round trip; the query
                                        // string comes from CommonParams for the current context.
                                        ApiClient.fetchUrlWithErrorCallback("http://api.example/Publicapi/getArtistList?&" + CommonParams.buildQueryString(getContext()), new ApiClient.ResultCallback() {
                                            @Override
                                            public void onError() {
                                                // If the activity is already gone when the request
                                                // fails, no config section is added.
                                                if (getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (getContext() == null)
                                                                return;
                                                            addSections();
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onSuccess(final String json) {
                                                if (getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (getContext() == null)
                                                                return;
                                                            try {
                                                                JSONArray array = new JSONArray(json);

                                                                // Added before addSections runs, so the artist
                                                                // section sits above all config sections in
                                                                // container.
                                                                addSection("singer", getString(R.string.itemTitleHotPlayer), JsonUtil.parseItems(array));

                                                                addSections();
                                                            } catch (JSONException e) {
                                                                addSections();
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    } else {
                                        // Without the artist request, config sections are added
                                        // right after the covers in the same main-thread pass.
                                        addSections();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onViewCreated, so bindViews has already set container and
        // the cover views before any callback can fill them.
        loadFindData();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // rootView is the inherited field that bindViews reads its views from.
        rootView = inflater.inflate(R.layout.fragment_find, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();
    }

    public final void bindViews() {
        // The container id comes from the Material library's R class, so the layout must use that
        // id for sections to be found.
        container = rootView.findViewById(com.google.android.material.R.id.container);
        topCovers[0] = rootView.findViewById(R.id.topFirstCover);
        topCovers[1] = rootView.findViewById(R.id.topSecondCover);
        topCovers[2] = rootView.findViewById(R.id.topThirdCover);
        topTitles[0] = rootView.findViewById(R.id.topFirstTitle);
        topTitles[1] = rootView.findViewById(R.id.topSecondTitle);
        topTitles[2] = rootView.findViewById(R.id.topThirdTitle);
        searchLayout = rootView.findViewById(R.id.search_lay);
        // The whole search row opens SearchActivity with no extras.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getContext(), SearchActivity.class));
            }
        });
    }


    // Config entries from index 3 on become sections; the first three fill the top covers.
    public void addSections() {
        // The config array is read again on each pass; with three or fewer entries the loop body
        // never runs and no config section is added. A JSONException on one entry skips only that
        // entry, so a bad entry 4 still lets entries 3 and 5 appear.
        for (int i = 3; i < AppSession.getInstance().getConfigArray().length(); i++) {
            try {
                JSONObject entry = (JSONObject) AppSession.getInstance().getConfigArray().get(i);
                ArrayList<FindMenuItem> list = JsonUtil.parseItems(entry.getJSONArray("data"));
                String title = entry.getString("us_name");
                // Titles use zh_name only when the device locale's country is CN, otherwise
                // us_name; getString throws on a missing key, which skips that entry.
                if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
                    title = entry.getString("zh_name");
                }
                addSection("top", title, list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates one FindItem row per call and appends it to container; each call adds another
     * section, in call order. The type string is captured for both click paths and decides which
     * tracking event fires and what FinderActivity receives.
     */
    public final void addSection(final String type, final String title, final ArrayList<FindMenuItem> items) {
        if (getContext() == null)
            return;

        // Inflated with no parent, so the row's XML layout params are dropped and container
        // supplies default ones on addView.
        FindItem findItem = (FindItem) LayoutInflater.from(getContext()).inflate(R.layout.layout_find_page_item, null);

        findItem.setTitle(title);
        findItem.setType(type);
        findItem.setMenuList(items);
        findItem.setCallback(new FindItemCallback() {
            @Override
            public void onItemClick(FindMenuItem data) {
                // The tapped item goes through AppState rather than the intent; only the section
                // type rides in the extras.
                AppState.getInstance().setPayload(data);

                Intent intent = new Intent();
                intent.setClass(getContext(), FinderActivity.class);

                intent.putExtra("type", type);

                startActivity(intent);

                getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);

                // Tracking runs after navigation starts, and trackCategoryClick catches its own
                // exceptions, so it cannot stop the screen from opening.
                trackCategoryClick(type);
            }

            @Override
            public void onMoreClick() {
                // The section's full item list is stored in AppState for the list screen, while
                // its title and type go as extras.
                AppState.getInstance().setCategories(items);

                Intent intent = new Intent();
                intent.putExtra("title", title);
                intent.putExtra("type", type);

                intent.setClass(getContext(), FinderListActivity.class);

                startActivity(intent);

                getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
            }
        });

        container.addView(findItem);
    }

    // Shows the first item of each of the first three config entries as a top cover.
    public final void bindTopItems() {
        // Each pass shows the first parsed item of config entry i. Any failure ends the loop: with
        // a config array of two entries, get(2) throws JSONException, so cover 2 stays unbound; an
        // entry whose data parses to an empty list throws IndexOutOfBoundsException at get(0) and
        // likewise stops the loop.
        for (int i = 0; i < 3; i++) {
            try {
                final JSONObject entry = (JSONObject) AppSession.getInstance().getConfigArray().get(i);
                final FindMenuItem menuItem = JsonUtil.parseItems(entry.getJSONArray("data")).get(0);
                // The item's own title is replaced by the entry name: us_name unless a context
                // exists and the country is CN. optString does not throw on a missing key, unlike
                // getString in addSections.
                if ((getContext() == null) || (!(getResources().getConfiguration().locale.getCountry().equals("CN")))) {
                    menuItem.setTitle(entry.optString("us_name"));
                } else {
                    menuItem.setTitle(entry.optString("zh_name"));
                }
                ImageLoader.loadCentered(getContext(), menuItem.getCover(), topCovers[i]);
                topTitles[i].setText(menuItem.getTitle());

                // menuItem is final per pass, so each cover opens its own item, always with type
                // "top", and tracks a fixed top-click event instead of going through
                // trackCategoryClick.
                topCovers[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdTracker.trackEvent(getContext(), "发现", "Top点击");
                        AppState.getInstance().setPayload(menuItem);

                        Intent intent = new Intent();
                        intent.setClass(getContext(), FinderActivity.class);

                        intent.putExtra("type", "top");

                        startActivity(intent);

                        getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
                break;
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                break;
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Maps section types to tracking events; "top" and any other type record nothing, and the
     * catch also covers a null type.
     */
    public final void trackCategoryClick(String type) {
        try {
            if (type.equals("singer")) {
                AdTracker.trackEvent(getContext(), "发现", "歌手点击");
            } else {
                if (type.equals("mv_mus")) {
                    AdTracker.trackEvent(getContext(), "发现", "热门音乐点击");
                } else {
                    if (type.equals("mv_sheet")) {
                        AdTracker.trackEvent(getContext(), "发现", "歌单点击");
                    } else {
                        if (type.equals("mv_global")) {
                            AdTracker.trackEvent(getContext(), "发现", "榜单点击");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
