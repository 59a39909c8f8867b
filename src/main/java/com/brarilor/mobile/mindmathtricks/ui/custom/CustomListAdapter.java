/*
 * Shows content items as an expandable list of groups and their children, with a per-item status
 * icon chosen by the content mode and optional checkboxes for multi-selection. Checkbox state
 * lives in FontAwesomeCheckBox holders kept by group and child position, apart from the row views,
 * so it survives view recycling; getGroupView and getChildView create or rebind a holder each time
 * a row is drawn. Clicks go through onItemClick, which syncs a group with its children, then asks
 * the activity to refresh its checkbox button and redraws the list. Callers read the selection
 * through getСheckedContent and isChecked, or change it all at once with setChecked.
 */
package com.brarilor.mobile.mindmathtricks.ui.custom;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.core.Logger;
import com.brarilor.mobile.mindmathtricks.dao.Content;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.util.CommonUtils;
import com.brarilor.mobile.mindmathtricks.util.ContentMode;
import com.brarilor.mobile.mindmathtricks.util.FontAwesomeCheckBox;
import com.brarilor.mobile.mindmathtricks.util.IconUtils;
import com.brarilor.mobile.mindmathtricks.util.TheoryLevel;
import com.brarilor.mobile.mindmathtricks.util.TrainingLevel;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomListAdapter extends BaseExpandableListAdapter {

    private List<Content> groups;
    /**
     * Children per group, keyed by group position (0..groups.size()-1); a missing key is treated
     * as a group with no children.
     */
    private Map<Integer, List<Content>> childs;
    private MainActivity context;
    private LayoutInflater mInflater;
    private ContentMode contentMode;
    /**
     * One holder slot per child, keyed by group position; array lengths are fixed from
     * getChildrenCount at construction, so later changes to the child lists are not reflected
     * here.
     */
    private Map<Integer, FontAwesomeCheckBox[]> childCheckBoxes;
    private FontAwesomeCheckBox[] groupCheckBoxes;
    private ExpandableListView view;
    private View.OnClickListener checkBoxLister;
    private int checkboxMargin;
    /**
     * Computed once in the constructor; a later purchase or reward does not change it until a new
     * adapter is built.
     */
    private boolean isProVersion;
    private IconicsDrawable iconPro;
    private IconicsDrawable uncheckedIcon;
    private IconicsDrawable checkedIcon;
    private IconicsDrawable theoryIcon;
    private IconicsDrawable enduranceIcon;
    private IconicsDrawable resultIcon;


    public CustomListAdapter(final MainActivity context, final ExpandableListView view, final List<Content> groups, final Map<Integer, List<Content>> childs, final ContentMode contentMode) {
        this.groups = groups;
        this.view = view;
        this.context = context;
        this.isProVersion = context.isAdsDisabled() || CommonUtils.isDemoPeriodAfterRewardedVideoActive(context);
        this.contentMode = contentMode;
        this.childs = childs;
        mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        iconPro = new IconicsDrawable(context, CommunityMaterial.Icon.cmd_professional_hexagon);
        IconUtils.setIconSizeAndColor(iconPro, 30, context.getResources().getColor(R.color.material_drawer_primary));
        iconPro.paddingDp(5);

        theoryIcon = new IconicsDrawable(context, CommunityMaterial.Icon.cmd_book_open_page_variant);
        IconUtils.setIconSizeAndColor(theoryIcon, 30, context.getResources().getColor(R.color.material_drawer_primary));
        theoryIcon.paddingDp(7);

        resultIcon = new IconicsDrawable(context, CommunityMaterial.Icon.cmd_timer_sand);
        IconUtils.setIconSizeAndColor(resultIcon, 30, context.getResources().getColor(R.color.material_drawer_primary));
        resultIcon.paddingDp(4);

        enduranceIcon = new IconicsDrawable(context, CommunityMaterial.Icon.cmd_dumbbell);
        IconUtils.setIconSizeAndColor(enduranceIcon, 30, context.getResources().getColor(R.color.material_drawer_primary));
        enduranceIcon.paddingDp(4);

        // The checked and unchecked drawables exist only in multi-select mode; in other modes the
        // holders are still created but receive null icons, and their checkbox views are hidden.
        if (contentMode != null && contentMode.isMultiSelectMode()) {

            uncheckedIcon = new IconicsDrawable(context, CommunityMaterial.Icon.cmd_checkbox_blank_outline);
            IconUtils.setIconSizeAndColor(uncheckedIcon, 30, ResourcesCompat.getColor(context.getResources(), R.color.material_drawer_primary_text, null));
            uncheckedIcon.paddingDp(5);

            checkedIcon = new IconicsDrawable(context, CommunityMaterial.Icon.cmd_checkbox_marked);
            IconUtils.setIconSizeAndColor(checkedIcon, 30, ResourcesCompat.getColor(context.getResources(), R.color.material_drawer_primary, null));
            checkedIcon.paddingDp(5);
        }

        // Pre-sizes a null-filled holder array for every group so the click, select-all and query
        // code can index any child even before it has been drawn.
        childCheckBoxes = new HashMap<>(groups.size());
        for (int i = 0; i < groups.size(); i++) {
            childCheckBoxes.put(i, new FontAwesomeCheckBox[getChildrenCount(i)]);
        }

        groupCheckBoxes = new FontAwesomeCheckBox[groups.size()];

        checkBoxLister = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tag format: "groupPos,childPos", childPos == -1 for a group checkbox
                String[] ids = view.getTag().toString().split(",");
                // The tag is written by getGroupView or getChildView, e.g. "2,-1" for group 2's
                // checkbox and "2,4" for its fifth child.
                int groupPos = Integer.valueOf(ids[0]);
                int childPos = Integer.valueOf(ids[1]);
                // The new state is the inverse of the holder's current state, so each click
                // toggles.
                boolean checked;
                if (childPos == -1) {
                    checked = !groupCheckBoxes[groupPos].isChecked();
                } else {
                    checked = !childCheckBoxes.get(groupPos)[childPos].isChecked();
                }

                onItemClick(groupPos, childPos, checked);
            }
        };

        // The checkbox size, used as right padding on row text so the text does not run under the
        // checkbox.
        checkboxMargin = Math.round(context.getResources().getDimensionPixelSize(R.dimen.checkBoxSize));
    }

    private Content getGroupContent(int groupPosition) {
        return (Content) getGroup(groupPosition);
    }

    /**
     * Builds a drawable name from the cup colour plus the level plus an optional suffix, e.g.
     * level 3 with "_def" gives the colour string followed by "3_def"; getIdentifier returns 0
     * when no such drawable exists.
     */
    private int getImageForCup(final Resources r, int tableLevel, int colorId, String quality) {
        String str = TrainingLevel.getCupColor(colorId) + tableLevel;
        if (quality != null) {
            str = str + quality;
        }
        return r.getIdentifier(str, "drawable", context.getPackageName());
    }

    /**
     * childPos -1 means the group checkbox was clicked. The group's holder is expected to exist,
     * since a group checkbox can only be clicked after getGroupView drew it.
     */
    private void onItemClick(final int groupPos, final int childPos, final boolean checked) {
        if (childPos == -1) {
            // A group click pushes its state to every child, creating view-less holders for
            // children not yet drawn so the selection covers the whole group.
            for (int i = 0; i < childCheckBoxes.get(groupPos).length; i++) {
                if (childCheckBoxes.get(groupPos)[i] == null) {
                    childCheckBoxes.get(groupPos)[i] = new FontAwesomeCheckBox(checkedIcon, uncheckedIcon, checked);
                } else {
                    childCheckBoxes.get(groupPos)[i].setChecked(checked);
                }
            }
            groupCheckBoxes[groupPos].setChecked(checked);
        } else {
            childCheckBoxes.get(groupPos)[childPos].setChecked(checked);

            if (checked) {
                // The group becomes checked only when every child is checked; children still
                // null were never rendered or checked, so they count as unchecked.
                boolean shouldCheckGroup = true;
                for (FontAwesomeCheckBox checkBox : childCheckBoxes.get(groupPos)) {
                    if (checkBox != null && checkBox.isChecked()) {
                        continue;
                    }
                    shouldCheckGroup = false;
                    break;
                }
                if (shouldCheckGroup) {
                    groupCheckBoxes[groupPos].setChecked(true);
                }
            } else {
                // Unchecking any child always unchecks its group.
                groupCheckBoxes[groupPos].setChecked(false);
            }
        }
        // Lets the activity update its checkbox button (the one tied to isChecked) and then
        // redraws visible rows so the icons show the new holder states.
        if (context != null) {
            context.refreshCheckBoxButtonState();
        }
        view.invalidateViews();
    }

    private void renderTrophyCups(final TrainingLevel level, final ImageView imageView) {
        // Uses the "_def" variant of the cup drawable for this level and colour.
        imageView.setBackgroundResource(getImageForCup(context.getResources(), level.getLevel(), level.getColor(), "_def"));
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the lowest theory level id among the group's children, or null if the group has no
     * child list or any child has id 0. Example: children with ids 2, 3 and 1 give
     * TheoryLevel.getItem(1); ids 2, 0 and 3 give null.
     */
    public TheoryLevel calculateGroupTheoryLevel(int groupPosition) {
        List<Content> children = childs.get(groupPosition);
        if (children == null) {
            return null;
        }
        // Starts at Integer.MAX_VALUE so the first child always lowers it; an empty child list
        // passes Integer.MAX_VALUE straight to TheoryLevel.getItem.
        int result = Integer.MAX_VALUE;
        for (Content content : children) {
            int id = content.getTheoryLevel().getId();
            if (id == 0) {
                return null;
            } else if (id < result) {
                result = id;
            }
        }
        return TheoryLevel.getItem(result);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childs.get(groupPosition).get(childPosition);
    }

    public Content getChildContent(int groupPosition, int childPosition) {
        return (Content) getChild(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just positions within the group, and group ids below are group positions.
        return childPosition;
    }

    /**
     * The content's own id, as opposed to getChildId, which returns the position.
     */
    public int getChildIdentificator(int groupPosition, int childPosition) {
        return getChildContent(groupPosition, childPosition).getId();
    }

    public String getChildName(int groupPosition, int childPosition) {
        return getChildContent(groupPosition, childPosition).getName();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is a recycled row that may have shown another item, so every field below is
        // set again rather than assumed.
        View v = convertView;
        if (convertView == null) {
            v = mInflater.inflate(R.layout.child_view, parent, false);
        }
        ImageView iv = (ImageView) v.findViewById(R.id.child_IconicsTextView);
        TextView tv = (TextView) v.findViewById(R.id.child_textView);
        tv.setText(getChildName(groupPosition, childPosition));

        Content content = getChildContent(groupPosition, childPosition);
        // Locked pro content takes priority over the mode icon; otherwise the icon depends on the
        // mode, and no branch matches when contentMode is null.
        if (content.isProContent() && !this.isProVersion) {
            iv.setBackgroundDrawable(iconPro);
        } else if (ContentMode.QUALITY == contentMode) {
            renderTheoryIcon(iv, content.getTheoryLevel());
        } else if (ContentMode.SPEED == contentMode) {
            renderTrophyCups(content.getTrainingLevel(), iv);
        } else if (ContentMode.THEORY == contentMode) {
            iv.setBackgroundDrawable(theoryIcon);
        } else if (ContentMode.ENDURANCE == contentMode) {
            iv.setBackgroundDrawable(enduranceIcon);
        } else if (ContentMode.RESULT == contentMode) {
            iv.setBackgroundDrawable(resultIcon);
        }

        ImageView checkBox = (ImageView) v.findViewById(R.id.child_checkBox);
        // Tag read back by checkBoxLister to find which holder to toggle.
        checkBox.setTag(groupPosition + "," + childPosition);

        // The holder stays with this position, but its ImageView is swapped to the current
        // (possibly recycled) view so the shown checkbox matches the stored state.
        if (childCheckBoxes.get(groupPosition)[childPosition] == null) {
            childCheckBoxes.get(groupPosition)[childPosition] = new FontAwesomeCheckBox(checkedIcon, uncheckedIcon, checkBox);
        } else {
            childCheckBoxes.get(groupPosition)[childPosition].setImageView(checkBox);
        }
        if (contentMode != null && contentMode.isMultiSelectMode()) {
            checkBox.setOnClickListener(checkBoxLister);
            tv.setPadding(0, 0, checkboxMargin, 0);
            if (content.isProContent()) {
                // INVISIBLE rather than GONE keeps the checkbox's space, so locked pro rows line
                // up with the others while their checkbox cannot be clicked.
                checkBox.setVisibility(this.isProVersion ? View.VISIBLE : View.INVISIBLE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }
        } else {
            // Outside multi-select mode the checkbox takes no space and the reserved text padding
            // is cleared.
            checkBox.setVisibility(View.GONE);
            tv.setPadding(0, 0, 0, 0);
        }
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without an entry in childs counts as empty.
        if (childs.get(groupPosition) == null) {
            return 0;
        }
        return childs.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public String getGroupName(int groupPosition) {
        return groups.get(groupPosition).getName();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            v = mInflater.inflate(R.layout.group_view, parent, false);
        }

        TextView textView = (TextView) v.findViewById(R.id.group_textView);
        textView.setText(getGroupName(groupPosition));

        ImageView checkBox = (ImageView) v.findViewById(R.id.group_checkBox);
        // -1 in the child slot marks this as the group's own checkbox for checkBoxLister.
        checkBox.setTag(groupPosition + ",-1");
        // Group holders exist only for groups that have been drawn at least once; the rest stay
        // null.
        if (groupCheckBoxes[groupPosition] == null) {
            groupCheckBoxes[groupPosition] = new FontAwesomeCheckBox(checkedIcon, uncheckedIcon, checkBox);
        } else {
            groupCheckBoxes[groupPosition].setImageView(checkBox);
        }
        if (contentMode != null && contentMode.isMultiSelectMode()) {
            checkBox.setOnClickListener(checkBoxLister);
            textView.setPadding(0, 0, checkboxMargin, 0);
            if (getGroupContent(groupPosition).isProContent()) {
                checkBox.setVisibility(this.isProVersion ? View.VISIBLE : View.INVISIBLE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }
        } else {
            checkBox.setVisibility(View.GONE);
            textView.setPadding(0, 0, 0, 0);
        }
        return v;
    }

    /**
     * Builds the drawable name "hat_" plus the hat colour for the level, plus an optional suffix;
     * getIdentifier returns 0 if no such drawable exists.
     */
    public int getImageForHat(final Resources r, int tableLevel, String quality) {
        String str = "hat_" + TheoryLevel.getHatColor(tableLevel);
        if (quality != null) {
            str = str + quality;
        }
        return r.getIdentifier(str, "drawable", context.getPackageName());
    }

    /**
     * Collects the content ids of checked children, in group order then child order. Children with
     * no holder, never drawn or selected, are skipped.
     */
    public List<Integer> getСheckedContent() {
        List<Integer> data = new ArrayList<>();
        for (int i = 0; i < childCheckBoxes.size(); i++) {
            for (int j = 0; j < childCheckBoxes.get(i).length; j++) {
                if (childCheckBoxes.get(i)[j] != null && childCheckBoxes.get(i)[j].isChecked()) {
                    data.add(getChildIdentificator(i, j));
                }
            }
        }
        return data;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * With all true, reports whether every drawn group is checked, ignoring null holders, so it
     * returns true when no group has been drawn. With all false, reports whether any group or
     * child holder is checked.
     */
    public boolean isChecked(boolean all) {
        try {
            if (all) {
                for (FontAwesomeCheckBox checkBox : groupCheckBoxes) {
                    if (checkBox != null && !checkBox.isChecked()) {
                        return false;
                    }
                }
                return true;
            } else {
                for (FontAwesomeCheckBox checkBox : groupCheckBoxes) {
                    if (checkBox != null && checkBox.isChecked()) {
                        return true;
                    }
                }
                for (int i = 0; i < childCheckBoxes.size(); i++) {
                    for (int j = 0; j < childCheckBoxes.get(i).length; j++) {
                        if (childCheckBoxes.get(i)[j] != null && childCheckBoxes.get(i)[j].isChecked()) {
                            return true;
                        }
                    }
                }
                return false;
            }
        } catch (NullPointerException npe) {
            Logger.logError(this.getClass(), "NPE in isChecked method: " + npe.getMessage());
            npe.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Toggles the child's checkbox as a checkbox tap would; the child's holder must already exist,
     * so the child must have been drawn first.
     */
    public void onChildClicked(int groupPos, int childPos) {
        boolean checked = !childCheckBoxes.get(groupPos)[childPos].isChecked();
        onItemClick(groupPos, childPos, checked);
    }

    public void renderTheoryIcon(final ImageView iv, final TheoryLevel level) {
        // Shows the "_def" hat drawable for the given theory level.
        iv.setBackgroundResource(getImageForHat(context.getResources(), level.getId(), "_def"));
    }

    public void setChecked(boolean check) {
        // Only groups that have already been drawn have holders to update; undrawn group
        // checkboxes stay null here.
        for (FontAwesomeCheckBox checkBox : groupCheckBoxes) {
            if (checkBox != null) {
                checkBox.setChecked(check);
            }
        }
        for (int i = 0; i < childCheckBoxes.size(); i++) {
            for (int j = 0; j < childCheckBoxes.get(i).length; j++) {
                // Children get holders even if never drawn, so a select-all is seen by
                // getСheckedContent and isChecked for every child.
                if (childCheckBoxes.get(i)[j] == null) {
                    childCheckBoxes.get(i)[j] = new FontAwesomeCheckBox(checkedIcon, uncheckedIcon, check);
                } else {
                    childCheckBoxes.get(i)[j].setChecked(check);
                }
            }
        }
        // Redraws visible rows so their checkboxes show the new state.
        view.invalidateViews();
    }
}
