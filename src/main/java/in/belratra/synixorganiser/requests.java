/*
 * Builds the Requests page in two steps: onCreateView inflates the layout, then onViewCreated
 * gives its ViewPager a two-page adapter and links the TabLayout to it. The adapter returns
 * pending at position 0 and responded at any other position, and titles the tabs to match.
 */
package in.belratra.synixorganiser;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The Requests page: pending and responded as two tabs over a ViewPager of child fragments.
 */
public class requests extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_requests, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager pager = view.findViewById(R.id.requestsPager);
        // The child fragment manager keeps the two tabs' fragments owned by this page.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // FragmentPagerAdapter calls getItem only when it holds no fragment for that
                // position yet, so a new instance on each call is expected. With a count of 2,
                // position 1 is the only other value it sees.
                return i == 0 ? new pending() : new responded();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int i) {
                return i == 0 ? "Pending" : "Responded";
            }
        });
        TabLayout tabs = view.findViewById(R.id.requestsTabs);
        // Must come after setAdapter: the tabs are built from the adapter's count and
        // getPageTitle, and they stay in step with page swipes.
        tabs.setupWithViewPager(pager);
    }
}
