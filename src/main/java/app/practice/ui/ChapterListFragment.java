/*
 * Shows the chapters of one training area as a two-level list that stays expanded, and routes taps
 * on its entries by exercise type. The chapter id and exercise type come from the fragment
 * arguments or, after recreation, from the state written by onSaveInstanceState. onCreateView then
 * starts StatsLoadTask with the chapter id, and setChapters fills the adapter with each chapter's
 * child contents from the database. A child tap either opens the pricing page for locked pro
 * content, toggles a selection in the adapter, or opens a result detail or theory page.
 * getSelectedContentIds and isProContent let callers query the loaded adapter.
 */
package app.practice.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import app.common.AppHelper;
import app.common.ExerciseType;
import app.common.MenuSection;
import app.tasks.StatsLoadTask;
import app.training.Content;
import app.ui.topic.TopicListAdapter;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterListFragment extends Fragment {

    /**
     * Exercise type that decides what a child tap does; it stays null unless read from a bundle.
     */
    private ExerciseType contentMode;
    private TopicListAdapter chapterAdapter;
    /**
     * Chapter whose topics are loaded; -1 means none was supplied, and then it is not written to
     * the saved state.
     */
    private int chapterId;
    private ExpandableListView chapterList;

    public ChapterListFragment() { this.chapterId = -1; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chapter_list, container, false);

        this.chapterList = rootView.findViewById(R.id.chapter_list);

        // Saved state wins over the arguments so a recreated fragment keeps the chapter it showed;
        // both bundles use the keys contentModeId and chapterId.
        Bundle bundle = savedInstanceState == null ? this.getArguments() : savedInstanceState;

        // Values are read only when the bundle holds at least two entries; otherwise contentMode
        // stays null and chapterId stays -1.
        if (bundle != null && bundle.size() >= 2) {
            this.contentMode = ExerciseType.fromId(bundle.getInt("contentModeId"));
            this.chapterId = bundle.getInt("chapterId");
        }

        ViewCompat.setLayoutDirection(this.chapterList, 0);
        this.chapterList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A pro topic is blocked only when the user is not pro and no rewarded video is
                // available; the tap is then logged with the mode and topic id, and the pricing
                // page opens instead.
                if (chapterAdapter.getChildTopic(groupPosition, childPosition).isProContent() && !getMainActivity().isProUser() && !AppHelper.isRewardedVideoAvailable(ChapterListFragment.this.getContext())) {
                    getMainActivity().logEvent("Pro Content - No Access - " + contentMode + " - " + chapterAdapter.getChildTopic(groupPosition, childPosition).getId());
                    getMainActivity().openPage(MenuSection.PRICING.getId());
                } else {
                    // RESULT, ENDURANCE and MULTIPLAYER use the list to pick topics, so a tap
                    // toggles the child's check state; SPEED and QUALITY open that topic's
                    // results, THEORY opens its theory page, and other types do nothing.
                    switch (contentMode) {
                        case RESULT:
                        case ENDURANCE:
                        case MULTIPLAYER:
                            chapterAdapter.toggleChild(groupPosition, childPosition);
                            break;
                        case SPEED:
                            getMainActivity().openResultDetail(ExerciseType.SPEED, chapterAdapter.getChildTopic(groupPosition, childPosition));
                            break;
                        case QUALITY:
                            getMainActivity().openResultDetail(ExerciseType.QUALITY, chapterAdapter.getChildTopic(groupPosition, childPosition));
                            break;
                        case THEORY:
                            getMainActivity().openTheory(chapterAdapter.getChildTopicId(groupPosition, childPosition),3);
                            break;
                    }
                }

                // Returning true marks the tap as handled on every path.
                return true;
            }
        });

        if (!AppHelper.isTvMode) {
            this.chapterList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
        }

        this.chapterList.setGroupIndicator(null);
        this.chapterList.setDividerHeight(0);

        // Empty footer adds space below the last list item
        if (!AppHelper.isTvMode) {
            TextView footer = new TextView(getMainActivity());
            footer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
            this.chapterList.addFooterView(footer);
        }

        // chapterList is assigned above, and setChapters needs it when it attaches the adapter.
        this.loadChapters();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.chapterId != -1) {
            outState.putInt("chapterId", this.chapterId);
        }

        if (this.contentMode != null) {
            outState.putInt("contentModeId", this.contentMode.getId());
        }
    }

    /**
     * Builds the adapter from the chapter list. Each chapter's position in the list becomes the
     * key for its child contents fetched from the database, so chapters [A, B] give {0: children
     * of A, 1: children of B}. Nothing happens once the fragment has no activity, and every group
     * is expanded after the adapter is set.
     */
    public void setChapters(List<Content> list) {
        Map<Integer, List<Content>> map = new HashMap<>(list.size());

        if (this.getMainActivity() == null) {
            return;
        }
        int groupPosition = 0;
        for (Content chapter : list) {
            map.put(groupPosition, this.getMainActivity().getDatabase().getChildContents(chapter.getId()));
            ++groupPosition;
        }

        this.chapterAdapter = new TopicListAdapter(this.getMainActivity(), this.chapterList, list, map, this.contentMode);
        this.chapterList.setAdapter(this.chapterAdapter);
        for (int i = 0; i < this.chapterAdapter.getGroupCount(); ++i) {
            this.chapterList.expandGroup(i);
        }
    }

    /**
     * Returns the adapter's checked ids, or an empty list before chapters are loaded.
     */
    public List<Integer> getSelectedContentIds() {
        return this.chapterAdapter == null ? new ArrayList<>(0) : this.chapterAdapter.getCheckedIds();
    }

    /**
     * Walks every group and child for the first topic with this id and returns its pro flag; an id
     * not in the list gives false.
     */
    public boolean isProContent(int contentId) {
        for (int i = 0; i < this.chapterAdapter.getGroupCount(); ++i) {
            for (int j = 0; j < this.chapterAdapter.getChildrenCount(i); ++j) {
                if (this.chapterAdapter.getChildTopicId(i, j) == contentId) {
                    return this.chapterAdapter.getChildTopic(i, j).isProContent();
                }
            }
        }
        return false;
    }

    public MainActivity getMainActivity() {
        return (MainActivity) this.getActivity();
    }

    /**
     * Returns the adapter's isChecked result for the given flag, or false while no adapter has
     * been built.
     */
    public boolean expandAllGroups(boolean checked) {
        return this.chapterAdapter == null ? false : this.chapterAdapter.isChecked(checked);
    }

    public void loadChapters(){
        // Runs StatsLoadTask in parallel with this fragment, passing the chapter id as its single
        // parameter.
        AppHelper.executeInParallel(new StatsLoadTask(this), new Integer[]{this.chapterId});
    }

    /**
     * Forwards the flag to the adapter's setAllChecked; it is ignored before chapters are loaded.
     */
    public void setProVisibility(boolean isProVisible) {
        if (this.chapterAdapter != null) {
            this.chapterAdapter.setAllChecked(isProVisible);
        }
    }
}
