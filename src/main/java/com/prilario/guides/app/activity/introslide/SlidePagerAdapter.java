/*
 * Supplies a ViewPager with slide fragments built from three parallel lists of resource ids: entry
 * i of each list makes page i. The page count comes from a fixed constant rather than the lists.
 * addAll must therefore install lists at least that long before the pager asks for pages, since
 * the default lists are empty.
 */
package com.prilario.guides.app.activity.introslide;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.LinkedList;
import java.util.List;

public class SlidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Image, title and body resource ids, matched by index.
     */
    private List<Integer> picList = new LinkedList<>();
    private List<Integer> stringList = new LinkedList<>();
    private List<Integer> stringTextList = new LinkedList<>();

    public SlidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Each list must hold an entry at position, or get throws IndexOutOfBoundsException.
        return SlidePageFragment.newInstance(picList.get(position), stringList.get(position), stringTextList.get(position), position);
    }

    @Override
    public int getCount() {

        return SlideIntroductionActivity.MAX_PAGE_SLIDER;
    }

    public void addAll(List<Integer> picList,
                       List<Integer> stringList,
                       List<Integer> stringTextList) {

        // The lists are kept by reference, not copied, so the caller's later edits show through.
        // Nothing here tells the pager that the data changed.
        this.picList = picList;
        this.stringList = stringList;
        this.stringTextList = stringTextList;
    }
}
