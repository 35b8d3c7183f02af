/*
 * Shows a swipeable pager of radio category images with the title of the current category, a
 * search entry and a start button. onViewCreated binds the views and click handlers, and
 * onActivityCreated starts loadRadioList, whose callback reads the categories from AppSession on
 * the main thread and builds the pager. The pager adapter, the title and the start button all
 * index radioItems by page position, and the start button opens RunningActivity with the id of the
 * category on the current page.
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

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.quatetix.music.free.music.download.R;
import com.quatetix.music.free.music.download.RunningActivity;
import com.quatetix.music.free.music.download.SearchActivity;
import com.quatetix.music.free.music.download.common.view.ViewPagerIndicator;

import app.api.AppSession;
import app.api.MusicRepository;
import app.imageloader.ImageLoader;
import app.util2.model.RadioCategory;
import app.util2.model.FindMenuItem;
import app.ui.ProgressFragment;
import app.ui.effect.ViewUtils;
import app.util2.MainHandler;

import java.util.ArrayList;

public class RadioFragment extends ProgressFragment {
    public TextView titleView;
    /**
     * Starts empty, so the pager count is 0 and the start button finds nothing until the load
     * finishes; the null checks below cover whatever parseCategories returns.
     */
    public ArrayList<RadioCategory> radioItems = new ArrayList<>();
    public ViewPager viewPager;
    public ViewPagerIndicator indicator;
    public LinearLayout searchLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so viewPager, indicator and titleView are
        // already bound when setupPager runs from the load callback.
        loadRadioList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned to the inherited rootView field as well as returned.
        return rootView = inflater.inflate(R.layout.fragment_running, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.radio_title);
        viewPager = view.findViewById(R.id.viewPager);
        indicator = view.findViewById(R.id.indicator);
        searchLayout = view.findViewById(R.id.search_lay);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), SearchActivity.class));
            }
        });
        view.findViewById(R.id.action_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list or a page beyond its end throws IndexOutOfBoundsException, which
                // is caught; before the load finishes, page 0 of an empty list starts nothing.
                if(radioItems == null) return;
                try {
                    Intent intent = new Intent(getContext(), RunningActivity.class);
                    intent.putExtra("id", radioItems.get(viewPager.getCurrentItem()).getId());
                    getContext().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void loadRadioList() {
        // The callback's arguments are not used; the categories are parsed from AppSession's data
        // array.
        MusicRepository.loadAllData(getContext(), new MusicRepository.DataCallback() {
            @Override
            public void onLoaded(String cacheJson, String netJson, ArrayList<FindMenuItem> findMenuItems) {
                // The update is posted to the main thread and skipped if the fragment has lost its
                // context by the time it runs.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if(getContext() == null) return;
                        radioItems = ViewUtils.parseCategories(AppSession.getInstance().getDataArray());
                        setupPager();
                    }
                });
            }

            @Override
            public void onError() {

            }

            @Override
            public void onStatus(String data) {

            }
        });
    }

    /**
     * Each page is a new ImageView whose image is loaded centered and cropped; the view itself is
     * the page key, so isViewFromObject compares identity.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return radioItems == null ? 0 : radioItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadCentered(getContext(), radioItems.get(position).getImageUrl(), imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * A new adapter is built on each load; the indicator gets the item count and starting page 0,
     * and the title for page 0 is set directly since the selection callback is only attached here.
     */
    public final void setupPager() {
        viewPager.setAdapter(new ImagePagerAdapter());
        indicator.setViewPager(viewPager, radioItems == null ? 0 : radioItems.size(), 0);
        indicator.setCallback(new ViewPagerIndicator.PageSelectedCallback() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        updateTitle(0);
    }
    /**
     * A null list or a position out of range is caught and printed, leaving the previous title;
     * with an empty list, page 0 leaves the title unchanged.
     */
    public final void updateTitle(int pos) {
        try {
            titleView.setText(radioItems.get(pos).getTitle());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
