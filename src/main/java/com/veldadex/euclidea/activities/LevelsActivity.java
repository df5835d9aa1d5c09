/*
 * Shows the levels of one pack, named by the "packId" intent extra, as a grid, with arrows to
 * neighbouring packs and the pack's star count. The adapter calls back into setItemView to bind
 * each cell from LevelManager and ProgressManager data. confirmUnlockThrough opens a dialog whose
 * confirmation returns through onUnlockThroughConfirmed, which animates the newly unlocked visible
 * cells before opening the level. The isStarted flag is shared by these paths so only one launch
 * or unlock runs at a time, and onResume clears it. A local broadcast receiver, registered from
 * onStart to onStop, refreshes the grid and stars after a sync.
 */
package com.veldadex.euclidea.activities;

import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.adapters.LevelsAdapter;
import com.veldadex.euclidea.animations.UnlockSequence;
import com.veldadex.euclidea.dialogs.UnlockThroughDialog;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.models.LevelInfo;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.models.Pack;
import com.veldadex.euclidea.utils.FormatUtils;
import com.veldadex.euclidea.utils.LocaleUtils;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.euclidea.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class LevelsActivity extends CustomFragmentActivity implements UnlockThroughDialog.Listener
{
	private static final String TAG = "LevelsActivity";

	private static final String IS_SCROLLED = "isScrolled";
	private LevelsAdapter adapter;
	private RecyclerView recyclerView;
	private GridLayoutManager layoutManager;

	private String packId;
	private Pack pack;

	/**
	 * Saved in onSaveInstanceState so a recreated activity does not scroll to the centre again.
	 */
	private boolean isScrolled = false;
	/**
	 * True from the start of a level launch or unlock animation until onResume or a cancelled
	 * animation; blocks further launches and unlock dialogs.
	 */
	private boolean isStarted = false;
	private BroadcastReceiver syncReceiver;
	private AnimatorSet unlockAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The base class is restarting the app, so no UI is built.
		if (shouldBeIgnored)
			return;
		setContentView(R.layout.activity_levels);
		
		// No "packId" extra, or no pack with that id: nothing to show, so the activity closes.
		if ( !initPack() )
		{
			finish();
			return;
		}
		
		recyclerView = findViewById(R.id.levelsGrid);
		layoutManager = new GridLayoutManager(this, getColumnCount());
		recyclerView.setLayoutManager(layoutManager);
		adapter = new LevelsAdapter(this, recyclerView, pack.levelIds);
		recyclerView.setAdapter(adapter);

		((TextView)findViewById(R.id.packName)).setText(PacksActivity.getPackText(packId, this));

		ImageButton prevPackBtn = findViewById(R.id.prevPack);
		ImageButton nextPackBtn = findViewById(R.id.nextPack);
		initChangePackButton(prevPackBtn, LevelManager.getManager().previousPackId(packId));
		initChangePackButton(nextPackBtn, LevelManager.getManager().nextPackId(packId));

		if (savedInstanceState != null)
			isScrolled = savedInstanceState.getBoolean(IS_SCROLLED);
		// Centres the grid on the first not-yet-perfect level; the helper's result is kept so
		// later recreations skip this.
		if (!isScrolled)
		{
			isScrolled = UIUtils.scrollToCenter(layoutManager,
					getLastPosition(), UIUtils.calcItemOffsetToCenter(this, R.dimen.level_height));
		}
	}

	@Override
	public void attachBaseContext(Context base)
	{
		super.attachBaseContext(LocaleUtils.onAttach(base));
	}

	private void changePack(String newPackId)
	{
		Intent i = new Intent(this, LevelsActivity.class);
		i.putExtra("packId", newPackId);
		startActivity(i);
		finish();
	}

	/**
	 * Uses the layout's column count, but a single column becomes two when two cells fit between
	 * the two back-button margins. Example: width 800, level_width 300, back_width 50 gives 600 <
	 * 700, so 2 columns.
	 */
	private int getColumnCount()
	{
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getRealSize(size);
		int windowWidth = size.x;
		
		int levelWidth = getResources().getDimensionPixelSize(R.dimen.level_width);
		int colsNum = getResources().getInteger(R.integer.levels_cols_num);
		int backWidth = getResources().getDimensionPixelSize(R.dimen.back_width);
		
		boolean shouldIncrease = (colsNum == 1 && levelWidth * (colsNum+1) < windowWidth - backWidth*2);
		if (shouldIncrease)
			colsNum++;
		return colsNum;
	}

	/**
	 * Grid index of the pack's first level not yet solved perfectly; indexOf gives -1 if that id
	 * is not in the pack.
	 */
	private int getLastPosition()
	{
		String levelId = ProgressManager.getManager().firstUnperfectResolvedLevelIdInPack(packId);
		return pack.levelIds.indexOf(levelId);
	}

	private void goToLevel(String levelId)
	{
	        Intent i = new Intent(getApplicationContext(), LevelActivity.class);
	        i.putExtra("levelId", levelId);
	        startActivity(i);
	}

	/**
	 * Hidden when there is no neighbouring pack (null id) or it is locked; otherwise the icon is
	 * looked up by name, lower-cased with Locale.ENGLISH so the name does not depend on the device
	 * locale.
	 */
	private void initChangePackButton(ImageButton button, String packId)
	{
		if (packId == null || ProgressManager.getManager().isPackLocked(packId))
			button.setVisibility(View.INVISIBLE);
		else
			button.setImageResource(Utils.getDrawableResId(this, "pack_nav_"+packId.toLowerCase(Locale.ENGLISH)));
	}

	private boolean initPack()
	{
		packId = getIntent().getStringExtra("packId");
		if (packId == null)
			return false;
		pack = LevelManager.getManager().packs.get(packId);
		if (pack == null)
			return false;
		return true;
	}

	/**
	 * Collects ids of this pack's levels that are locked right now; comparing two calls shows
	 * which levels an unlock freed.
	 */
	private HashSet<String> lockedLevelIds()
	{
		HashSet<String> levelIds = new HashSet<>();
		for (String levelId : pack.levelIds)
			if (ProgressManager.getManager().isLevelLocked(levelId))
				levelIds.add(levelId);
		return levelIds;
	}
	
	private void updateStars()
	{
		// Stars are recounted before reading the earned and total numbers so the labels reflect
		// the latest results.
		ProgressManager.getManager().countStars();
		TextView starsCount = findViewById(R.id.starsCount);
		TextView starsTotal = findViewById(R.id.starsTotal);
		int count = ProgressManager.getManager().getEarnedStars(packId);
		int total = ProgressManager.getManager().getTotalStars(packId);
		starsCount.setText(String.valueOf(count));
		starsTotal.setText(FormatUtils.totalStarsFormat(total));
		ProgressManager.getManager().setLastPlayedPack(packId);
	}

	/**
	 * Only child views currently attached to the grid are checked, so off-screen levels are not
	 * animated; positions outside the pack's level list are skipped.
	 */
	private List<View> visibleItems(HashSet<String> levelIds)
	{
		List<View> items = new ArrayList<>();
		for (int i = 0; i < recyclerView.getChildCount(); i++)
		{
			View item = recyclerView.getChildAt(i);
			int position = recyclerView.getChildAdapterPosition(item);
			if (position >= 0 && position < pack.levelIds.size() && levelIds.contains(pack.levelIds.get(position)))
				items.add(item);
		}
		return items;
	}

	public void backToMenu(View view)
	{
		Intent intent = new Intent(this, PacksActivity.class);
		// CLEAR_TOP brings back an existing PacksActivity instead of stacking a new one; back
		// press takes the same path.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	public void confirmUnlockThrough(final String levelId)
	{
		if (isStarted)
			return;
		DialogUtils.showDialog(UnlockThroughDialog.newInstance(levelId, null), this);
	}
	
	public void nextPack(View v)
	{
		changePack(LevelManager.getManager().nextPackId(packId));
	}

	@Override
	public void onBackPressed()
	{
		backToMenu(null);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (shouldBeIgnored)
			return;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
		System.gc();
	}

	@Override
	public void onPause()
	{
		// Stops a running unlock animation when the activity leaves the foreground.
		if (unlockAnimation != null)
		{
			unlockAnimation.cancel();
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Returning here, for example from a level, allows new launches again; the adapter is
		// refreshed because progress may have changed.
		isStarted = false;
		if (adapter != null)
			adapter.notifyDataSetChanged();
		UIUtils.hideNavigation(getWindow());
		UIUtils.applySystemBarInsets(this);
		updateStars();
		ProgressManager.getManager().setLastPlayedPack(packId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean(IS_SCROLLED, isScrolled);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart()
	{
		// Registered before super.onStart and removed in onStop, so sync results only update the
		// grid while the activity is visible.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SyncManagerDidFinishSync");
		syncReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent.getAction() != null && intent.getAction().equals("SyncManagerDidFinishSync"))
				{
					adapter.notifyDataSetChanged();
					updateStars();
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, intentFilter);
		super.onStart();
	}

	@Override
	public void onStop()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
		super.onStop();
	}
	
	@Override
	public void onUnlockThroughConfirmed(final String levelId, final String correction)
	{
		if (isStarted)
			return;
		
		// Locked ids before the unlock; after a successful unlock, removing the still-locked ids
		// leaves exactly the levels that were just unlocked.
		HashSet<String> locked = lockedLevelIds();
		if (ProgressManager.getManager().unlockThroughLevel(levelId))
		{
			locked.removeAll(lockedLevelIds());
			isStarted = true;
			// isStarted stays true for the whole animation; the callback either opens the level
			// (keeping the flag set until onResume) or clears it when the animation was not
			// performed.
			unlockAnimation = UnlockSequence.start(
					visibleItems(locked),
					R.id.lockedLayout,
					new UnlockSequence.Callback()
					{
						@Override
						public void onFinished(boolean performed)
						{
							unlockAnimation = null;
							// No view updates or navigation once the activity is closing.
							if (isFinishing())
								return;
							adapter.notifyDataSetChanged();
							if (performed)
								goToLevel(levelId);
							else
								isStarted = false;
						}
					});
		}
		else
		{
			// The unlock did not happen; if the level is already open anyway it is started
			// directly.
			adapter.notifyDataSetChanged();
			if (!ProgressManager.getManager().isLevelLocked(levelId))
			{
				startLevel(levelId);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			UIUtils.hideNavigation(getWindow());
	}
	
	public void prevPack(View v)
	{
		changePack(LevelManager.getManager().previousPackId(packId));
	}
	
	public void setItemView(@NonNull LevelsAdapter.ViewHolder holder, int position)
	{
		// Called by the adapter for each visible cell; the position indexes this pack's levelIds.
		String levelId = LevelManager.getManager().packs.get(packId).levelIds.get(position);
		LevelInfo levelInfo = LevelManager.getManager().levelInfos.get(levelId);

		holder.newLevelBookmark.setVisibility(UIUtils.getViewVisibility(
			ProgressManager.getManager().isLevelMarked(levelInfo.levelId)));
		holder.levelName.setText(levelInfo.title);
		holder.lockedName.setText(levelInfo.title);
		// Clearing the image first stops a recycled holder from showing its previous level's
		// picture.
		holder.levelIcon.setImageResource(0);
		holder.levelIcon.setImageResource(Utils.getDrawableResId(this, levelInfo.schematicImageName));
		
		boolean isLocked = ProgressManager.getManager().isLevelLocked(levelInfo.levelId);
		holder.lockedLayout.setVisibility(UIUtils.getViewVisibility(isLocked));
		
		int levelNumber = LevelManager.getManager().numberOfLevelWithId(levelInfo.levelId);
		// A level number of 0 gets the tutorial icon instead of a number; locked cells hide both.
		if (levelNumber != 0)
		{
			holder.levelNumberText.setText(String.valueOf(levelNumber));
			holder.levelNumberText.setVisibility(UIUtils.getViewVisibility(!isLocked));
			holder.tutorialIcon.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.levelNumberText.setVisibility(View.INVISIBLE);
			holder.tutorialIcon.setVisibility(UIUtils.getViewVisibility(!isLocked));
		}

		LevelResult bestResult = ProgressManager.getManager().bestResultForLevel(levelInfo.levelId);

		// The first three stars switch between filled and empty images according to the best
		// result's star set; the fourth is only shown when earned and otherwise removed from
		// layout. With no result, all appear unearned.
		if (bestResult != null)
		{
			HashSet<String> earnedStars = bestResult.getStarsSet();
			holder.star1.setImageResource(earnedStars.contains("B") ?
					R.drawable.wnd_task_star1_1 : R.drawable.wnd_task_star1_0);
			holder.star2.setImageResource(earnedStars.contains("L") ?
					R.drawable.wnd_task_star2_1 : R.drawable.wnd_task_star2_0);
			holder.star3.setImageResource(earnedStars.contains("E")?
					R.drawable.wnd_task_star3_1 : R.drawable.wnd_task_star3_0);
			holder.star4.setVisibility(UIUtils.getViewPresence(
					earnedStars.contains("V")));
		}
		else
		{
			holder.star1.setImageResource(R.drawable.wnd_task_star1_0);
			holder.star2.setImageResource(R.drawable.wnd_task_star2_0);
			holder.star3.setImageResource(R.drawable.wnd_task_star3_0);
			holder.star4.setVisibility(View.GONE);
		}
	}
	
	public void startLevel(String levelId)
	{
		// Ignores repeated taps while a level is already being opened or unlocked.
		if (isStarted)
			return;
		isStarted = true;
		goToLevel(levelId);
	}
}
