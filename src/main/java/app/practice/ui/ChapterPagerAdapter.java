/*
 * Builds one ChapterListFragment page per content, giving each page its mode id and content id as
 * arguments, and titles pages with the content names. The pages that currently exist are recorded
 * by position in instantiateItem and removed again in destroyItem. The host can therefore query
 * and change the live pages, collecting selected ids across them or calling per-page operations by
 * position. Pages that the pager has destroyed are not reachable through these methods.
 */
package app.practice.ui;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.common.ExerciseType;
import app.training.Content;

/**
 * Pager with one ChapterListFragment per topic. It keeps the pages that are alive, so the contents
 * selected on every page can be read and changed from the host.
 */
public class ChapterPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Content> contents;
    private final ExerciseType practiceMode;
    /**
     * Holds only the pages between instantiateItem and destroyItem, keyed by position.
     */
    private final SparseArray<ChapterListFragment> pages = new SparseArray<>();

    public ChapterPagerAdapter(FragmentManager fragmentManager, List<Content> contents, ExerciseType practiceMode) {
        super(fragmentManager);
        this.contents = contents;
        this.practiceMode = practiceMode;
    }

    @Override
    public Fragment getItem(int position) {
        // ChapterListFragment reads both keys only when the bundle holds two entries
        Bundle args = new Bundle();
        args.putInt("contentModeId", practiceMode.getId());
        // The position must be within the contents list; getCount keeps the pager to that range.
        args.putInt("chapterId", contents.get(position).getId());

        ChapterListFragment page = new ChapterListFragment();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return contents.get(position).getName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back an already existing page instead of calling getItem, so the
        // returned instance is the one recorded.
        ChapterListFragment page = (ChapterListFragment) super.instantiateItem(container, position);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass destroys the page, so no later lookup finds it.
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Ids of the contents selected on all pages; restricted leaves out pro contents.
     */
    public List<Integer> getFormulaIds(boolean restricted) {
        List<Integer> ids = new ArrayList<>();
        // Only live pages are visited, in ascending position; selections on destroyed pages are
        // not collected, and an id selected on two pages is added twice.
        for (int i = 0; i < pages.size(); i++) {
            ChapterListFragment page = pages.valueAt(i);
            for (Integer id : page.getSelectedContentIds()) {
                // With restricted false every selected id is kept; with restricted true an id is
                // dropped when that page reports it as pro content.
                if (!restricted || !page.isProContent(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * With selectAll true, whether everything on the page is selected; otherwise whether anything
     * is.
     */
    public boolean isFormulaSelected(int position, boolean selectAll) {
        ChapterListFragment page = pages.get(position);
        // A position whose page is not alive gives false without asking any page.
        return page != null && page.expandAllGroups(selectAll);
    }

    public void setFormulaSelected(int position, boolean selected) {
        ChapterListFragment page = pages.get(position);
        // Does nothing when the page at that position is not alive.
        if (page != null) {
            page.setProVisibility(selected);
        }
    }
}
