/*
 * Shows chapter contents in a tabbed pager and turns the user's formula selection into the next
 * step for the current practice mode: results, endurance configuration or multiplayer
 * configuration. practiceMode must be set through setPracticeMode, or restored from saved state,
 * before the view is created, because onCreateView (once contents load) and onSaveInstanceState
 * call methods on it. Child fragments created under the pager are tracked by lifecycle callbacks
 * registered in onViewCreated. onCreateView removes those fragments before building a new adapter.
 * Contents, page position and mode are saved with the instance state and read back by
 * restoreState.
 */
package app.practice.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.common.AppHelper;
import app.common.ExerciseType;
import app.common.MenuSection;
import app.common.PreferenceStore;
import app.common.TextStyler;
import app.storage.Logger;
import app.training.Content;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.ui.custom.CustomViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import com.mikepenz.iconics.IconicsDrawable;

public class ContentsFragment extends Fragment {

	private FloatingActionButton actionButton;
	/**
	 * The child fragments currently alive under the child fragment manager, kept up to date by
	 * fragmentCallbacks.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	/**
	 * True only for users who are neither pro nor have a rewarded video available. It is passed to
	 * the adapter whenever formula ids are collected.
	 */
	private boolean restricted;
	private FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks;
	/**
	 * The page to show once the adapter is set. It is null until restoreState runs with saved
	 * state or onSaveInstanceState records the pager position.
	 */
	private Integer pendingPosition;
	private List<Content> contents;
	private ChapterPagerAdapter contentsAdapter;
	private ExerciseType practiceMode;
	private CustomViewPager contentPager;
	private TabLayout tabLayout;

	/**
	 * Ensures contents are loaded from database if not already loaded.
	 */
	private void ensureContents() {
		// Loads only while contents is null and the fragment is attached. Because restoreState
		// runs first in onCreateView, contents restored from saved state take precedence over a
		// database load.
		if (contents == null && getMainActivity() != null) {
			contents = getMainActivity().getDatabase().getChildContents(0);
		}
	}

	public void updateTabsVisibility()
	{
		// Applies to timed modes only. It shows the activity's toggle button when the adapter
		// yields at least one formula id and hides it when none. It does nothing until the action
		// button and adapter exist.
		if (practiceMode == null) {
			return;
		}
		if (practiceMode.isTimed()) {
			if (actionButton == null) {
				return;
			}
			if (contentsAdapter != null) {
				int count = contentsAdapter.getFormulaIds(restricted).size();
				if(count > 0) {
					if(getMainActivity()!=null && getMainActivity().getToggleButton() != null)
						getMainActivity().getToggleButton().setVisibility(View.VISIBLE);	
				} else {
					if(getMainActivity()!=null && getMainActivity().getToggleButton() != null)
						getMainActivity().getToggleButton().setVisibility(View.GONE);
				}
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Remove child fragments left over from a previous view
		if (fragmentCallbacks != null) {
			getChildFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
		}
		// Each fragment is removed through the iterator before its transaction is committed, which
		// keeps the loop valid while the list shrinks.
		for (Iterator<Fragment> iterator = fragments.iterator(); iterator.hasNext(); ) {
			Fragment f = iterator.next();
			iterator.remove();
			getChildFragmentManager().beginTransaction().remove(f).commit();
		}

		View view = inflater.inflate(R.layout.fragment_contents, container, false);

		contentPager = view.findViewById(R.id.pager);
		// Keeps up to four pages on each side of the current one alive.
		contentPager.setOffscreenPageLimit(4);

		restricted = !getMainActivity().isProUser();
		if (restricted) {
			restricted = !AppHelper.isRewardedVideoAvailable(getContext());
		}

		restoreState(savedInstanceState);
		ensureContents();
		if (contents != null) {
			contentsAdapter = new ChapterPagerAdapter(getChildFragmentManager(), contents, practiceMode);
			contentPager.setAdapter(contentsAdapter);
			tabLayout = view.findViewById(R.id.tabs);
			tabLayout.setupWithViewPager(contentPager);
			// Returns to the tab from saved state, or to the one recorded by this instance's last
			// onSaveInstanceState.
			if (pendingPosition != null) {
				contentPager.setCurrentItem(pendingPosition);
			}
			final IconicsDrawable selectIcon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_check);
			TextStyler.applyDefaultHeader(selectIcon);
			final IconicsDrawable playIconRight = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_arrow_right);
			TextStyler.applyDefaultHeader(playIconRight);
			final IconicsDrawable playIconLeft = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_arrow_left);
			TextStyler.applyDefaultHeader(playIconLeft);

			actionButton =  view.findViewById(R.id.action_button);
			// Result mode shows a check, and endurance shows an arrow that points left in
			// right-to-left locales. Other modes keep the layout's icon.
			if (ExerciseType.RESULT == practiceMode) {
				actionButton.setImageDrawable(selectIcon);
			} else if (ExerciseType.ENDURANCE == practiceMode) {
				actionButton.setImageDrawable(!AppHelper.isLtrLocale() ? playIconLeft : playIconRight);
			}
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitSelection();
				}
			});

			if (AppHelper.isTvMode) {
				actionButton.setVisibility(View.GONE);
			}
			setupPageListener();
			getMainActivity().logEvent(practiceMode.getTitle()+" - Content");
		} else {
			// Reached when no contents could be loaded; it logs the default locale.
			String locale = String.valueOf(Locale.getDefault());
			Logger.log(ChapterListFragment.class, "Contents adapter is NOT null. Locale = " + locale);
		}

		return view;
	} 

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Contents are stored as an Object[] and cast back to Content in restoreState, so each
		// Content must be serializable.
		if (contents != null) {
			outState.putSerializable("contentId", contents.toArray());
		}
		if (contentPager != null) {
			outState.putInt("position", contentPager.getCurrentItem());
			// Also update pendingPosition so that onCreateView restores to the current tab
			pendingPosition = contentPager.getCurrentItem();
		}
		// Requires practiceMode to be set.
		outState.putInt("PRACTICE_MODE", practiceMode.getId());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Registered with false (non-recursive), so only direct children of the child manager are
		// added and removed.
		fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {

			@Override
			public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
				super.onFragmentCreated(fm, f, savedInstanceState);
				fragments.add(f);
			}

			@Override
			public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
				super.onFragmentDestroyed(fm, f);
				fragments.remove(f);
			}
		};
		getChildFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, false);
	}

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	public void hideActionButton() {
		if (actionButton != null) {
			actionButton.hide();
		}
	}

	/**
	 * Returns the adapter's answer for the current page with selectAll, or false while the pager
	 * or adapter is missing.
	 */
	public boolean toggleCurrentContent(boolean selectAll) {
		if (contentPager != null && contentsAdapter != null) {
			int currentPage = contentPager.getCurrentItem();
			return contentsAdapter.isFormulaSelected(currentPage, selectAll);
		}
		return false;
	}

	public void setupPageListener() {
		hideActionButton();
		// Hides the button first, leaving updateActionButton to show it again. The base listener
		// keeps switching pages on tab taps, and timed modes also refresh the activity's quality
		// menu.
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(contentPager) {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				super.onTabSelected(tab);
				if(practiceMode.isTimed()) {
					getMainActivity().refreshQualityMenu();
				}
			}

		});
	}

	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Bundle.getInt gives 0 for a missing position, so pendingPosition is never null after
			// a restore with saved state.
			practiceMode = ExerciseType.fromId(savedInstanceState.getInt("PRACTICE_MODE"));
			Object[] contentIds = (Object[]) savedInstanceState.getSerializable("contentId");
			if (contentIds != null) {
				contents = new ArrayList<>(contentIds.length);
				for (Object c : contentIds) {
					contents.add((Content) c);
				}
			}
			pendingPosition = savedInstanceState.getInt("position");
		}
	}

	public void setCurrentSelected(boolean selected) {
		if (contentPager != null && contentsAdapter != null) {
			int currentPage = contentPager.getCurrentItem();
			contentsAdapter.setFormulaSelected(currentPage, selected);
		}
	}

	/**
	 * One adapter page per content item, so this marks every page. It does nothing without a pager
	 * or contents.
	 */
	public void setAllSelected(boolean selected) {
		if (contentPager != null && contents != null) {
			for (int i = 0; i < contents.size(); i++) {
				contentsAdapter.setFormulaSelected(i, selected);
			}
		}
	}

	public void setPracticeMode(ExerciseType practiceMode) {
		this.practiceMode = practiceMode;
	}

	public void submitSelection() {
		// Ids honour the restricted flag. An empty result shows a prompt and hides the button.
		List<Integer> contentIds = contentsAdapter.getFormulaIds(restricted);

		if (contentIds == null || contentIds.size() == 0) {
			Toast.makeText(getMainActivity(), getString(R.string.select_topic), Toast.LENGTH_LONG).show();
			actionButton.hide();
		} else {
			if (ExerciseType.RESULT == practiceMode) {
				getMainActivity().openQuestionResults(contentIds);
			} else if (ExerciseType.ENDURANCE == practiceMode) {
				getMainActivity().openEnduranceConfig(contentIds);
			} else if (ExerciseType.MULTIPLAYER == practiceMode) {
				// Multiplayer hands the ids over through a preference string before opening its
				// configuration page. Any other mode does nothing here.
				String ids = MultiplayerFragment.joinContentIds(contentIds);
				PreferenceStore.putString(getContext(), "multiplayerContentIds", ids);
				getMainActivity().openPage(MenuSection.MULTIPLAYER_CONFIGURATION.getId());
			}
		}
	}

	public void updateActionButton() {
		// Applies to timed modes only: the button is shown when the adapter yields at least one
		// formula id and hidden otherwise. practiceMode must be set before this is called.
		if (practiceMode.isTimed()) {
			if (actionButton == null) {
				return;
			}
			if (contentsAdapter != null) {
				int count = contentsAdapter.getFormulaIds(restricted).size();
				if(count > 0)
					actionButton.show();
				else
					actionButton.hide();
			}
		}
	}
}
