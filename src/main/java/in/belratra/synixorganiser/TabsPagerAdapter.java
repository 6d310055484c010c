package in.belratra.synixorganiser;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * MainActivity's three pages, in the order of its bottom navigation menu: 0 home, 1 the Requests
 * page, 2 profie.
 */
class TabsPagerAdapter extends FragmentPagerAdapter {
    TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new home();
            case 1:
                return new requests();
            default:
                return new profie();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
