/*
 * Feeds an ExpandableListView with topic groups and their child topics, choosing each child's icon
 * by exercise mode and, in timed modes, showing a check box on group and child rows. Check state
 * lives in ToggleIcon objects held in groupStates and childStates, indexed by the list's own group
 * and child positions. Entries are created lazily, when a row is first drawn or when a bulk check
 * needs them. A click on a check view reads the row position from its tag and goes through
 * setChecked, which keeps group and child states consistent, refreshes the activity's menu and
 * redraws the list.
 */
package app.ui.topic;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.AppHelper;
import app.common.CupLevel;
import app.common.ExerciseType;
import app.common.Level;
import app.common.TextStyler;
import app.common.ToggleIcon;
import app.storage.Logger;
import app.training.Content;
import com.mikepenz.iconics.IconicsDrawable;

public class TopicListAdapter extends BaseExpandableListAdapter {

	/**
	 * Group rows by position; topicsByGroup maps each group position to its child topics, and a
	 * missing key means the group has no children.
	 */
	private List<Content> topics;
	private Map<Integer, List<Content>> topicsByGroup;

	private MainActivity activity;
	private ExpandableListView listView;
	private LayoutInflater inflater;
	private ExerciseType mode;
	private int padding;
	private boolean unlocked;
	private View.OnClickListener clickListener;

	private IconicsDrawable hexagonIcon;
	private IconicsDrawable timerIcon;
	private IconicsDrawable bookIcon;
	private IconicsDrawable dumbbellIcon;
	/**
	 * Both check icons are built only in timed modes; otherwise they stay null and every check
	 * view is hidden.
	 */
	private IconicsDrawable blankCheckIcon;
	private IconicsDrawable markedCheckIcon;
	private IconicsDrawable teamIcon;

	/**
	 * Keyed by group position 0 to n-1, each array sized to that group's child count at
	 * construction; a null slot is a child row that was never drawn and never bulk-checked.
	 */
	private Map<Integer, ToggleIcon[]> childStates;
	private ToggleIcon[] groupStates;

	public TopicListAdapter(MainActivity activity, ExpandableListView listView, List<Content> topics, Map<Integer, List<Content>> topicsByGroup, ExerciseType mode) {
		this.topics = topics;
		this.listView = listView;
		this.activity = activity;
		// Evaluated once here, so a later purchase or reward does not unlock rows until a new
		// adapter is built.
		this.unlocked = activity.isProUser() || AppHelper.isRewardedVideoAvailable(activity);
		this.mode = mode;
		this.topicsByGroup = topicsByGroup;
		inflater = (LayoutInflater) activity.getSystemService(MainActivity.LAYOUT_INFLATER_SERVICE);

		hexagonIcon = new IconicsDrawable(activity, CommunityMaterial.Icon2.cmd_professional_hexagon);
		TextStyler.applyStyle(hexagonIcon, 30, activity.getResources().getColor(R.color.textColor));
		hexagonIcon.paddingDp(5);

		bookIcon = new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_book_open_page_variant);
		TextStyler.applyStyle(bookIcon, 30, activity.getResources().getColor(R.color.textColor));
		bookIcon.paddingDp(4);

		timerIcon = new IconicsDrawable(activity, CommunityMaterial.Icon2.cmd_timer_sand);
		TextStyler.applyStyle(timerIcon, 30, activity.getResources().getColor(R.color.textColor));
		timerIcon.paddingDp(2);

		dumbbellIcon = new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_dumbbell);
		TextStyler.applyStyle(dumbbellIcon, 30, activity.getResources().getColor(R.color.textColor));
		dumbbellIcon.paddingDp(2);

		teamIcon = new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_account_multiple);
		TextStyler.applyStyle(teamIcon, 30, activity.getResources().getColor(R.color.textColor));
		teamIcon.paddingDp(2);

		if (mode != null && mode.isTimed()) {
			blankCheckIcon = new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_checkbox_blank_outline);
			TextStyler.applyStyle(blankCheckIcon, 30,
					ResourcesCompat.getColor(activity.getResources(), R.color.unactiveMenuButton, null));
			blankCheckIcon.paddingDp(5);

			markedCheckIcon = new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_checkbox_marked);
			TextStyler.applyStyle(markedCheckIcon, 30,
					ResourcesCompat.getColor(activity.getResources(), R.color.textColor, null));
			markedCheckIcon.paddingDp(5);
		}

		// Must run after topicsByGroup is assigned, because getChildrenCount reads it; array
		// lengths are fixed here and do not follow later changes to topicsByGroup.
		childStates = new HashMap<Integer, ToggleIcon[]>(topics.size());
		for (int i = 0; i < topics.size(); i++) {
			childStates.put(i, new ToggleIcon[getChildrenCount(i)]);
		}
		groupStates = new ToggleIcon[topics.size()];

		this.clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is "group,child", for example "2,3" for child 3 of group 2 and "2,-1"
				// for the header of group 2; the new state is the inverse of the stored one.
				String[] indices = v.getTag().toString().split(",");
				int groupId = Integer.valueOf(indices[0]);
				int childId = Integer.valueOf(indices[1]);
				boolean checked = !(childId == -1 ? groupStates[groupId].isChecked() : childStates.get(groupId)[childId].isChecked());
				setChecked(groupId, childId, checked);
			}
		};
		this.padding = Math.round(activity.getResources().getDimensionPixelSize(R.dimen.default_padding));
	}

	private Content getGroupTopic(int groupId) {
		return (Content) getGroup(groupId);
	}

	/**
	 * With tier name T from CupLevel.tierName(id), tiers 2 and tail "_def", the lookup name is
	 * T2_def; getIdentifier returns 0 when no such drawable exists.
	 */
	private int findTrainingDrawableId(Resources resources, int tiers, int id, String tail) {
		String trainingIconName = CupLevel.tierName(id) + tiers;
		if (tail != null) {
			trainingIconName += tail;
		}
		return resources.getIdentifier(trainingIconName, "drawable", activity.getPackageName());
	}

	/**
	 * A childId of -1 means the group header: it pushes the state to every child, creating toggles
	 * without a view for rows not yet drawn.
	 */
	private void setChecked(int groupId, int childId, boolean checked) {
		if (childId == -1) {
			for (int j = 0; j < childStates.get(groupId).length; j++) {
				if (childStates.get(groupId)[j] == null) {
					childStates.get(groupId)[j] = new ToggleIcon(markedCheckIcon, blankCheckIcon, checked);
				} else {
					childStates.get(groupId)[j].setChecked(checked);
				}
			}
			// A group click only comes from a drawn header, so getGroupView has already created
			// this entry.
			groupStates[groupId].setChecked(checked);
		} else {
			childStates.get(groupId)[childId].setChecked(checked);
			// Checking a child checks the group only once every child is checked, while unchecking
			// any child always unchecks the group.
			if (checked) {
				// Null entries are unbound rows that were never checked, so they keep the group
				// unchecked.
				boolean allChecked = true;
				for (ToggleIcon icon : childStates.get(groupId)) {
					if (icon == null || !icon.isChecked()) {
						allChecked = false;
						break;
					}
				}
				if (allChecked) {
					groupStates[groupId].setChecked(true);
				}
			} else {
				groupStates[groupId].setChecked(false);
			}
		}
		// Redraw is needed because toggles created without a view have no on-screen check box to
		// update directly.
		if (activity != null) {
			activity.refreshQualityMenu();
		}
		listView.invalidateViews();
	}

	/**
	 * The rank is passed as the id that picks the tier name, and the tier becomes the number
	 * appended to it.
	 */
	private void bindTrainingIcon(CupLevel cupLevel, ImageView imageView) {
		imageView.setImageResource(findTrainingDrawableId(activity
				.getResources(), cupLevel.getTier(), cupLevel.getRank(), "_def"));
		imageView.setVisibility(View.VISIBLE);
	}

	public Content getChildTopic(int groupPosition, int childPosition) {
		return topicsByGroup.get(groupPosition).get(childPosition);
	}

	public int getChildTopicId(int groupPosition, int childPosition) {
		return topicsByGroup.get(groupPosition).get(childPosition).getId();
	}

	public String getChildTopicName(int groupPosition, int childPosition) {
		return topicsByGroup.get(groupPosition).get(childPosition).getName();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return topicsByGroup.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are just positions, which is what hasStableIds below promises to the list view.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.topic_list_item, parent, false);
		}
		// icon view
		ImageView imageView = convertView.findViewById(R.id.topic_image);
		// label view
		TextView childView = convertView.findViewById(R.id.topic_name);
		childView.setText(getChildTopicName(groupPosition, childPosition));

		Content child = getChildTopic(groupPosition, childPosition);
		// A locked pro topic shows the lock whatever the mode.
		if (child.isProContent() && !unlocked) {
			imageView.setImageResource(R.drawable.lock);
		} else if (ExerciseType.QUALITY == mode) {
			bindTheoryIcon(imageView, child.getTheoryLevel());
		} else if (ExerciseType.SPEED == mode) {
			bindTrainingIcon(child.getTrainingLevel(), imageView);
		} else if (ExerciseType.THEORY == mode) {
			imageView.setImageDrawable(bookIcon);
		} else if (ExerciseType.ENDURANCE == mode) {
			imageView.setImageDrawable(dumbbellIcon);
		} else if (ExerciseType.RESULT == mode) {
			imageView.setImageDrawable(timerIcon);
		} else if (ExerciseType.MULTIPLAYER == mode) {
			imageView.setImageDrawable(teamIcon);
		}

		// check view
		ImageView checkView = convertView.findViewById(R.id.topic_checked);
		checkView.setTag(groupPosition + "," + childPosition);
		// Reusing the stored toggle keeps a row's check state when the list recycles its view;
		// attachView moves it onto the view being bound now.
		if (childStates.get(groupPosition)[childPosition] == null) {
			childStates.get(groupPosition)[childPosition] = new ToggleIcon(markedCheckIcon, blankCheckIcon, checkView);
		} else {
			childStates.get(groupPosition)[childPosition].attachView(checkView);
		}
		// The check box shows only in timed modes, and then the label gets right padding so its
		// text does not run under the box.
		if (mode != null && mode.isTimed()) {
			checkView.setOnClickListener(clickListener);
			childView.setPadding(0, 0, padding, 0);
			if (child.isProContent()) {
				// INVISIBLE keeps the box's space for a locked pro row so labels stay aligned,
				// whereas GONE in untimed modes drops it entirely.
				checkView.setVisibility(unlocked ? View.VISIBLE : View.INVISIBLE);
			} else {
				checkView.setVisibility(View.VISIBLE);
			}
		} else {
			checkView.setVisibility(View.GONE);
			childView.setPadding(0, 0, 0, 0);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no entry in topicsByGroup counts as empty rather than failing.
		if (topicsByGroup.get(groupPosition) == null) {
			return 0;
		} else {
			return topicsByGroup.get(groupPosition).size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return topics.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return topics.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.topic_list_group, parent, false);
		}
		// label view
		TextView groupView = convertView.findViewById(R.id.group_name);
		groupView.setText(getGroupName(groupPosition));
		// check view
		ImageView checkView = convertView.findViewById(R.id.group_checked);
		// Child -1 marks this as the header for the click listener and setChecked.
		checkView.setTag(groupPosition + ",-1");
		if (groupStates[groupPosition] == null) {
			groupStates[groupPosition] = new ToggleIcon(markedCheckIcon, blankCheckIcon, checkView);
		} else {
			groupStates[groupPosition].attachView(checkView);
		}

		// Unlike child rows, the group check box is also hidden in TV mode.
		if (mode != null && mode.isTimed() && !AppHelper.isTvMode) {
			checkView.setOnClickListener(clickListener);
			groupView.setPadding(0, 0, padding, 0);
			boolean isProContent = getGroupTopic(groupPosition).isProContent();
			if (isProContent) {
				checkView.setVisibility(unlocked ? View.VISIBLE : View.INVISIBLE);
			} else {
				checkView.setVisibility(View.VISIBLE);
			}
		} else {
			checkView.setVisibility(View.GONE);
			groupView.setPadding(0, 0, 0, 0);
		}
		return convertView;
	}

	public String getGroupName(int groupPosition) {
		return topics.get(groupPosition).getName();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Builds "hat_" plus the level's color name plus the tail, and resolves it as a drawable in
	 * the app package, 0 if absent.
	 */
	public int findHatDrawableId(Resources resources, int level, String tail) {
		String hatIconName = "hat_" + Level.colorFor(level);
		if (tail != null) {
			hatIconName += tail;
		}
		return resources.getIdentifier(hatIconName, "drawable", activity
				.getPackageName());
	}

	/**
	 * Returns topic ids of checked children in group order, then child order; it walks keys 0 to
	 * size-1, relying on childStates having contiguous keys.
	 */
	public List<Integer> getCheckedIds() {
		List<Integer> list = new ArrayList<>();
		for (int i = 0; i < childStates.size(); i++) {
			for (int j = 0; j < childStates.get(i).length; j++) {
				if (childStates.get(i)[j] != null && childStates.get(i)[j].isChecked()) {
					list.add(getChildTopicId(i, j));
				}
			}
		}
		return list;
	}

	/**
	 * With checkAll false, true means any group or child is checked; with checkAll true, true
	 * means no drawn group is unchecked, so undrawn groups are ignored.
	 */
	public boolean isChecked(boolean checkAll) {
		try {
			if (!checkAll) {
				for (ToggleIcon icon : groupStates) {
					if (icon != null && icon.isChecked()) {
						return true;
					}
				}
				for (int i = 0; i < childStates.size(); i++) {
					for (int j = 0; j < childStates.get(i).length; j++) {
						if (childStates.get(i)[j] != null && childStates.get(i)[j].isChecked()) {
							return true;
						}
					}
				}
				return false;
			} else {
				for (ToggleIcon icon : groupStates) {
					if (icon != null && !icon.isChecked()) {
						return false;
					}
				}
				return true;
			}
		} catch (NullPointerException e) {
			Logger.log(this.getClass(), "NPE in isChecked method: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	public void toggleChild(int groupPosition, int childPosition) {
		// The child must already have a toggle, from being drawn or from a bulk check, before it
		// can be flipped.
		setChecked(groupPosition, childPosition, !childStates.get(groupPosition)[childPosition].isChecked());
	}

	public void bindTheoryIcon(ImageView imageView, Level level) {
		imageView.setImageResource(findHatDrawableId(activity.getResources(),
				level.getId(), "_def"));
	}

	/**
	 * Undrawn group headers stay null here and pick up a fresh toggle when first drawn; unlike
	 * setChecked, this does not call refreshQualityMenu.
	 */
	public void setAllChecked(boolean checked) {
		for (ToggleIcon icon : groupStates) {
			if (icon != null) {
				icon.setChecked(checked);
			}
		}
		for (int i = 0; i < childStates.size(); i++) {
			for (int j = 0; j < childStates.get(i).length; j++) {
				if (childStates.get(i)[j] == null) {
					childStates.get(i)[j] = new ToggleIcon(markedCheckIcon, blankCheckIcon, checked);
				} else {
					childStates.get(i)[j].setChecked(checked);
				}
			}
		}
		listView.invalidateViews();
	}
}
