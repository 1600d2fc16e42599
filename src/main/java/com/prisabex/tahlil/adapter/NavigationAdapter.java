/*
 * Supplies the pages for a fragment pager. Each page is a web fragment built from the configured
 * URL at its position. Page titles come from the configured title table. The adapter also records
 * which fragment the pager last made primary, so other code can reach the visible page through
 * getCurrentFragment.
 */
package com.prisabex.tahlil.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisabex.tahlil.Config;
import com.prisabex.tahlil.fragment.WebFragment;

public class NavigationAdapter extends CacheFragmentStatePagerAdapter {

    private Activity mContext;
    private Fragment mCurrentFragment;

    public NavigationAdapter(FragmentManager fm, Activity context) {
        super(fm);
        mContext = context;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this whenever the primary page settles. The visible fragment is recorded
        // before the superclass runs, so getCurrentFragment already returns the new page by then.
        if (getCurrentFragment() != object) {
            mCurrentFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    protected Fragment createItem(int position) {
        // Position indexes URLS directly, so URLS needs at least getCount() entries.
        return WebFragment.newInstance(Config.URLS[position]);
    }

    @Override
    public int getCount() {
        // In drawer mode the pager holds one page, and only URLS[0] is ever built.
        if (Config.USE_DRAWER) {
            return 1;
        }
        return Config.TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Object entry = Config.TITLES[position];
        // A nonzero Integer is read as a string resource id and resolved through the activity's
        // resources. Any other entry is returned as a String as it stands.
        if (entry instanceof Integer && !entry.equals(0)) {
            return mContext.getResources().getString((Integer) entry);
        } else {
            return (String) entry;
        }
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

}
