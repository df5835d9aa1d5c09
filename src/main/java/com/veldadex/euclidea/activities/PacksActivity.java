/*
 * Shows the grid of level packs, animates the pack the player just completed or unlocked, and
 * sends taps on locked packs to the payment, locked-message or unlock-through dialogs. Purchase
 * and sync results arrive as local broadcasts that are registered in onStart and removed in
 * onStop. An applied entitlement waits in pendingUnlockedPackId until the activity is in front,
 * then a rebind lets setItemView build the animations that startAnimation chains. The purchase
 * catalog, donate and rate-us prompts are held back while an animation, pending unlock, purchase
 * or screen dialog is active; deferred prompts run when the catalog closes. The flags that
 * coordinate all this are saved in onSaveInstanceState and restored in onCreate.
 */
package com.veldadex.euclidea.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.adapters.PacksAdapter;
import com.veldadex.euclidea.animations.UnlockSequence;
import com.veldadex.euclidea.builds.BillingBuildAdapter;
import com.veldadex.euclidea.builds.RateUsBuildAdapter;
import com.veldadex.euclidea.dialogs.DonateDialog;
import com.veldadex.euclidea.dialogs.LockedPackMessageDialog;
import com.veldadex.euclidea.dialogs.PaymentDialog;
import com.veldadex.euclidea.dialogs.PurchaseCatalogDialog;
import com.veldadex.euclidea.dialogs.RateUsDialog;
import com.veldadex.euclidea.dialogs.UnlockThroughDialog;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.managers.ProgressManager;
import com.veldadex.euclidea.managers.PurchaseCatalog;
import com.veldadex.euclidea.managers.datasync.SyncManager;
import com.veldadex.euclidea.models.AppliedEntitlement;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.CustomAnimatorListener;
import com.veldadex.euclidea.utils.FormatUtils;
import com.veldadex.euclidea.utils.LocaleUtils;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.euclidea.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Implements the two dialog callbacks so UnlockThroughDialog can report a confirmed unlock and
 * PurchaseCatalogDialog can report a purchase start and its own closing.
 */
public class PacksActivity extends CustomFragmentActivity
    implements UnlockThroughDialog.Listener, PurchaseCatalogDialog.Host {

  private static final String TAG = "PacksActivity";
  /**
   * Bundle keys used by onSaveInstanceState; onCreate reads them back with the same defaults the
   * fields start with, so a missing key leaves the field unchanged.
   */
  private static final String PENDING_UNLOCK_REVEAL = "pendingUnlockReveal";
  private static final String SCROLLED = "scrolled";
  private static final String SHOULD_SHOW_RATE_WINDOW = "shouldShowRateWindow";
  private static final String WAS_PAYMENT_DIALOG_SHOWN = "wasPaymentDialogShown";
  private static final String HAS_DEFERRED_PROMPTS = "hasDeferredPrompts";
  private static final String DEFERRED_DONATION_PACK_ID = "deferredDonationPackId";
  private static final String PENDING_UNLOCKED_PACK_ID = "pendingUnlockedPackId";
  private static final String IS_BUYING_FROM_PROMPT = "isBuyingFromPrompt";
  private static final String PURCHASE_ATTEMPT_ID = "purchaseAttemptId";
  /**
   * Dialogs that block the automatic purchase catalog. isDialogShown looks each one up by a
   * fragment tag equal to the class's full name, so a dialog counts only when it was added under
   * that tag.
   */
  private static final Class<?>[] SCREEN_DIALOGS = {
    PaymentDialog.class,
    LockedPackMessageDialog.class,
    UnlockThroughDialog.class,
    PurchaseCatalogDialog.class,
    DonateDialog.class,
    RateUsDialog.class
  };

  /**
   * Animation durations in milliseconds. PACK_SCALE_DOWN_DURATION is also the start delay of the
   * scale-up in unlockPackAnim, and PACK_UPDATING_DELAY is the delay attached to the fade-in in
   * completePackAnim.
   */
  private static final long PACK_SCALE_UP_DURATION = 1000;
  private static final long PACK_SCALE_DOWN_DURATION = 200;
  private static final long PACK_APPEARANCE_DURATION = 700;
  private static final long PACK_UPDATING_DELAY = 300;
  public static final String PACK_ID = "packId";

  private RecyclerView recyclerView;
  /**
   * Both receivers are created anew in every onStart and unregistered in onStop, so they only
   * react while the activity is started.
   */
  private BroadcastReceiver syncReceiver;
  private BroadcastReceiver purchaseReceiver;
  private PacksAdapter adapter;
  /**
   * Pack whose medal animation setItemView plays; it comes from the launching intent and is
   * cleared when that animation ends. While it is set, it blocks the catalog and takes priority in
   * getLastPackId.
   */
  private String justCompletedPackId;
  /**
   * Pack whose lock overlay is animated away. It is set from the intent or by playPendingUnlock
   * and cleared in onUnlockPackAnimationEnd.
   */
  private String justUnlockedPackId;
  /**
   * Id of the unlock-all product, read in onCreate. buyElephant buys it, and onPacksUnlockApplied
   * uses it as the key when taking an applied entitlement.
   */
  private String productId;
  /**
   * Non-null only while an unlock-through sequence runs. It blocks new unlock-through
   * confirmations, dialogs, level launches and the catalog until the sequence's callback clears
   * it.
   */
  private AnimatorSet unlockThroughAnimation;

  private final BillingBuildAdapter billingBuildAdapter = new BillingBuildAdapter();
  /**
   * An unlocked pack that is waiting for the activity to be in front; pendingUnlockReveal says
   * whether to scroll it into view when it plays. Both are saved across recreation.
   */
  private String pendingUnlockedPackId;
  private boolean pendingUnlockReveal = false;
  /**
   * Attempt id returned by buyProduct or passed in by the catalog. takeWithdrawal must match it
   * before a withdrawal resets the purchase flags.
   */
  @Nullable private String purchaseAttemptId;
  /**
   * True only between onResume and onPause; playPendingUnlock waits for it.
   */
  private boolean isInFront = false;
  /**
   * Set when a purchase starts here, and cleared when an entitlement applies or the purchase is
   * withdrawn. While set, the catalog is not shown automatically.
   */
  private boolean isBuyingFromPrompt = false;
  /**
   * Turned off once a purchase starts so the rate-us dialog is not offered afterwards; a
   * withdrawal turns it back on.
   */
  private boolean shouldShowRateWindow = true;
  /**
   * Makes the initial centering scroll happen once per screen, including across recreation.
   */
  private boolean isScrolled = false;
  /**
   * The nextPackIsLocked extra stays in the intent, so without this saved flag every recreation
   * would show the payment dialog again.
   */
  private boolean wasPaymentDialogShown = false;
  /**
   * Set when donate or rate-us prompts were postponed because the catalog was open or just opened.
   * deferredDonationPackId is the pack to pass to the donate check; it stays null when the donate
   * check already ran.
   */
  private boolean hasDeferredPrompts = false;
  private String deferredDonationPackId;

  /**
   * Holds the two animations built in setItemView so startAnimation can chain them. The private
   * constructor means only this activity creates it.
   */
  public class PackAnimation {
    AnimatorSet goldMedalAnimations = null;
    AnimatorSet unlockingAnimations = null;

    private PackAnimation() {}
  }

  private PackAnimation packAnimation = new PackAnimation();

  /**
   * The set that startAnimation last built. It is replaced only when not running, and it is
   * cancelled before state is saved.
   */
  private AnimatorSet currentAnimations = new AnimatorSet();

  /**
   * Set by the sync receiver when a sync finishes during an animation. The medal fade-out's end
   * listener then applies the deferred refresh through updatePacksIfNeeded.
   */
  private volatile boolean isPacksInvalidationNeeded = false;

  @Override
  public void attachBaseContext(final Context newBase) {
    // The base context passes through LocaleUtils.onAttach before the superclass sees it, so
    // everything the activity later reads goes through the wrapped context.
    super.attachBaseContext(LocaleUtils.onAttach(newBase));
  }

  /**
   * The View parameter lets this serve as a layout click handler; onBackPressed passes null.
   * finish() keeps this screen out of the back stack.
   */
  public void backToMenu(final View v) {
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  /**
   * mayBuy gates the bundle purchase. The flags are set before buyProduct so the rate-us dialog
   * and the automatic catalog stay suppressed for the whole purchase. The returned id is what a
   * later withdrawal broadcast is matched against.
   */
  public void buyBundle() {
    final String bundleId = getString(R.string.purchase_bundle);
    if (!billingBuildAdapter.mayBuy(this, bundleId)) return;

    shouldShowRateWindow = false;
    isBuyingFromPrompt = true;
    purchaseAttemptId = billingBuildAdapter.buyProduct(this, bundleId);
  }

  /**
   * Same flag handling as buyBundle, but for productId, the unlock-all product.
   */
  public void buyElephant() {
    shouldShowRateWindow = false;
    isBuyingFromPrompt = true;
    purchaseAttemptId = billingBuildAdapter.buyProduct(this, productId);
  }

  /**
   * Builds the medal animation for one pack letter. It shows the plain image, fades out, swaps in
   * the gold image while invisible, then fades back in. The fade-in waits for both the 700 ms
   * fade-out and the 300 ms delay, so it runs from 700 ms to 1400 ms.
   */
  private AnimatorSet completePackAnim(final ImageView letterView) {
    final ObjectAnimator alphaPlusAnimator =
        AnimateUtils.getAlphaAnimator(letterView, PACK_APPEARANCE_DURATION, 1.0f);
    final ObjectAnimator alphaMinusAnimator =
        AnimateUtils.getAlphaAnimator(letterView, PACK_APPEARANCE_DURATION, 0.0f);

    alphaMinusAnimator.addListener(
        new CustomAnimatorListener(
            null,
            new Runnable() {
              @Override
              public void run() {
                // Listeners can fire after finish(); returning early avoids touching views and
                // state of a finishing activity.
                if (isFinishing()) return;
                // The image swap happens at the invisible midpoint, and any sync refresh that was
                // deferred while the animation ran is applied here too.
                setMedalImageForPack(letterView, justCompletedPackId);
                updatePacksIfNeeded();
              }
            }));

    final AnimatorSet anim = new AnimatorSet();
    anim.play(alphaPlusAnimator).after(alphaMinusAnimator).after(PACK_UPDATING_DELAY);
    anim.addListener(
        new CustomAnimatorListener(
            // start
            new Runnable() {
              @Override
              public void run() {
                // Ensures the non-gold image is what fades out, even if the view was bound to the
                // gold one.
                setUnfinishedImageForPack(letterView, justCompletedPackId);
              }
            },
            // end
            new Runnable() {
              @Override
              public void run() {
                if (isFinishing()) return;
                // The gold image is set again at the end in case a rebind during the fade replaced
                // it. Clearing justCompletedPackId and the stored animation lifts the catalog
                // block, which is then checked.
                setMedalImageForPack(letterView, justCompletedPackId);
                justCompletedPackId = null;
                packAnimation.goldMedalAnimations = null;
                showPurchaseCatalogIfDue();
              }
            }));
    return anim;
  }

  /**
   * Priority is the just-completed pack, then the just-unlocked one, then the last played pack
   * from ProgressManager.
   */
  private String getLastPackId() {
    final String justCompletedPackId = this.justCompletedPackId;
    if (justCompletedPackId != null) {
      return justCompletedPackId;
    }
    final String justUnlockedPackId = this.justUnlockedPackId;
    if (justUnlockedPackId != null) {
      return justUnlockedPackId;
    }
    return ProgressManager.getManager().lastPlayedPack();
  }

  private int getLastPosition() {
    // indexOf returns -1 when the id is not in packIds, and that value goes straight to the
    // centering scroll.
    return LevelManager.getManager().packIds.indexOf(getLastPackId());
  }

  /**
   * Builds a drawable name from the pack id; for example, id "Alpha" with isGold gives
   * "pack_gold_alpha". Locale.ENGLISH keeps the lowercasing independent of the device locale.
   */
  private int getPackImageResId(final String packId, final boolean isGold) {
    return Utils.getDrawableResId(
        this, (isGold ? "pack_gold_" : "pack_") + packId.toLowerCase(Locale.ENGLISH));
  }

  /**
   * Numbers the pack by its index in packIds. An id that is not found gives index -1, so the
   * prefix becomes "0. ".
   */
  public static String getPackText(final String packId, final Context context) {
    final int index = LevelManager.getManager().packIds.indexOf(packId);
    return getPackText(index, packId, context);
  }

  private void hideLockedLayout(final View convertView) {
    final RelativeLayout lockedLayout = convertView.findViewById(R.id.lockedLayout);
    lockedLayout.setVisibility(View.INVISIBLE);
  }

  private boolean isAnimationRunning() {
    return currentAnimations != null && currentAnimations.isRunning();
  }

  /**
   * Pending fragment transactions run first so that a dialog committed just before is found by its
   * tag. If that throws IllegalStateException, the method answers true, so callers behave as if a
   * dialog were open and open nothing new.
   */
  private boolean isDialogShown(final Class<?>... dialogClasses) {
    final FragmentManager fragmentManager = getFragmentManager();
    try {
      fragmentManager.executePendingTransactions();
    } catch (IllegalStateException ignored) {
      return true;
    }

    for (final Class<?> dialogClass : dialogClasses) {
      final Fragment dialog = fragmentManager.findFragmentByTag(dialogClass.getName());
      if (dialog != null) return true;
    }
    return false;
  }

  private boolean isPurchaseCatalogOpen() {
    return isDialogShown(PurchaseCatalogDialog.class);
  }

  private boolean isScreenDialogShown() {
    return isDialogShown(SCREEN_DIALOGS);
  }

  /**
   * Snapshot of the ids that are locked right now. onUnlockThroughConfirmed compares snapshots
   * taken before and after unlocking to find the newly opened packs.
   */
  private HashSet<String> lockedPackIds() {
    final HashSet<String> lockedPackIds = new HashSet<>();
    final ArrayList<String> packIds = LevelManager.getManager().packIds;
    for (final String packId : packIds) {
      if (ProgressManager.getManager().isPackLocked(packId)) {
        lockedPackIds.add(packId);
      }
    }
    return lockedPackIds;
  }

  /**
   * Runs from the purchase receiver and from onStart, which picks up an entitlement that
   * billingBuildAdapter already holds. A null entitlement means nothing to apply. A restored
   * entitlement is animated without scrolling; one without a pack id only triggers the catalog
   * check.
   */
  private void onPacksUnlockApplied() {
    if (shouldBeIgnored) return;

    final AppliedEntitlement entitlement = billingBuildAdapter.takeAppliedEntitlement(productId);
    if (entitlement == null) return;

    isBuyingFromPrompt = false;
    final String unlockedPackId = entitlement.unlockedPackId;
    if (unlockedPackId == null) {
      showPurchaseCatalogIfDue();
      return;
    }

    pendingUnlockedPackId = unlockedPackId;
    pendingUnlockReveal = !entitlement.restored;
    playPendingUnlock();
  }

  /**
   * Acts only when takeWithdrawal accepts the current attempt id, so withdrawals of other attempts
   * leave the flags alone.
   */
  private void onPurchaseWithdrawn() {
    if (shouldBeIgnored) return;
    if (!billingBuildAdapter.takeWithdrawal(purchaseAttemptId)) return;

    purchaseAttemptId = null;
    isBuyingFromPrompt = false;
    shouldShowRateWindow = true;
  }

  /**
   * Called when the unlock animation's last step ends. If the catalog is open, both donate and
   * rate-us wait for it to close. Otherwise the donate check runs; if the catalog then opens, only
   * rate-us waits, with deferredDonationPackId left null so donate is not offered twice.
   */
  private void onUnlockPackAnimationEnd() {
    if (isFinishing()) return;

    final String unlockedPackId = justUnlockedPackId;
    justUnlockedPackId = null;
    packAnimation.unlockingAnimations = null;

    if (isPurchaseCatalogOpen()) {
      hasDeferredPrompts = true;
      deferredDonationPackId = unlockedPackId;
      return;
    }

    billingBuildAdapter.showDonateDialogIfNeeded(this, unlockedPackId);
    if (showPurchaseCatalogIfDue()) {
      hasDeferredPrompts = true;
      return;
    }

    if (shouldShowRateWindow) {
      RateUsBuildAdapter.showRateUsDialogIfNeeded(this);
    }
  }

  /**
   * Does nothing until there is a pending pack and the activity is in front and not finishing.
   * Clearing goldMedalAnimations keeps startAnimation from replaying an old medal animation. The
   * rebind makes setItemView build the unlock animation for justUnlockedPackId.
   */
  private void playPendingUnlock() {
    if (pendingUnlockedPackId == null || !isInFront || isFinishing()) {
      return;
    }

    packAnimation.goldMedalAnimations = null;
    justUnlockedPackId = pendingUnlockedPackId;
    final boolean shouldReveal = pendingUnlockReveal;
    pendingUnlockedPackId = null;
    pendingUnlockReveal = false;
    if (shouldReveal) {
      revealPack(justUnlockedPackId);
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * An id missing from packIds gives -1 and nothing scrolls. The pack is centered using the
   * pack_size dimension as the item offset.
   */
  private void revealPack(final String packId) {
    final int packIndex = LevelManager.getManager().packIds.indexOf(packId);
    if (packIndex < 0) return;

    final GridLayoutManager layoutManager =
        (GridLayoutManager) recyclerView.getLayoutManager();
    if (layoutManager != null) {
      final int first = layoutManager.findFirstVisibleItemPosition();
      final int last = layoutManager.findLastVisibleItemPosition();
      // Scroll only when the pack is outside the visible range
      if (first == RecyclerView.NO_POSITION || first > packIndex || packIndex > last) {
        UIUtils.scrollToCenter(
            layoutManager, packIndex, UIUtils.calcItemOffsetToCenter(this, R.dimen.pack_size));
      }
    }
  }

  @Override
  public void onBackPressed() {
    backToMenu(null);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When the base class sets shouldBeIgnored, no layout or adapter is created; the handlers that
    // check the same flag also return early.
    if (shouldBeIgnored) return;

    setContentView(R.layout.activity_packs);
    productId = getResources().getString(R.string.purchase_unlock_all);

    recyclerView = findViewById(R.id.packsGrid);
    final GridLayoutManager layoutManager =
        new GridLayoutManager(this, getResources().getInteger(R.integer.packs_cols_num));
    recyclerView.setLayoutManager(layoutManager);
    // The adapter gets this activity together with the shared packIds list; setItemView is public
    // so each row can be bound through it.
    adapter = new PacksAdapter(this, recyclerView, LevelManager.getManager().packIds);
    recyclerView.setAdapter(adapter);

    if (savedInstanceState != null) {
      isScrolled = savedInstanceState.getBoolean(SCROLLED);
      wasPaymentDialogShown = savedInstanceState.getBoolean(WAS_PAYMENT_DIALOG_SHOWN, false);
      shouldShowRateWindow = savedInstanceState.getBoolean(SHOULD_SHOW_RATE_WINDOW, true);
      hasDeferredPrompts = savedInstanceState.getBoolean(HAS_DEFERRED_PROMPTS, false);
      deferredDonationPackId = savedInstanceState.getString(DEFERRED_DONATION_PACK_ID);
      pendingUnlockedPackId = savedInstanceState.getString(PENDING_UNLOCKED_PACK_ID);
      pendingUnlockReveal = savedInstanceState.getBoolean(PENDING_UNLOCK_REVEAL, false);
      isBuyingFromPrompt = savedInstanceState.getBoolean(IS_BUYING_FROM_PROMPT, false);
      purchaseAttemptId = savedInstanceState.getString(PURCHASE_ATTEMPT_ID);
    }

    final Intent intent = getIntent();
    // These extras are removed after reading so a later read of the same intent does not replay
    // the animations. nextPackIsLocked stays in the intent and is guarded by wasPaymentDialogShown
    // instead.
    justCompletedPackId = intent.getStringExtra("completedPackId");
    justUnlockedPackId = intent.getStringExtra("unlockedPackId");
    final boolean nextPackIsLocked = intent.getBooleanExtra("nextPackIsLocked", false);
    intent.removeExtra("completedPackId");
    intent.removeExtra("unlockedPackId");

    if (nextPackIsLocked && !wasPaymentDialogShown) {
      wasPaymentDialogShown = true;
      showPaymentDialog(null);
    }

    // scrollToCenter's result is stored, so a scroll that did not happen is tried again on the
    // next creation.
    if (!isScrolled) {
      isScrolled =
          UIUtils.scrollToCenter(
              layoutManager, getLastPosition(), UIUtils.calcItemOffsetToCenter(this, R.dimen.pack_size));
    }
  }

  @Override
  public void onPause() {
    // Clearing isInFront makes new entitlements wait in pendingUnlockedPackId. Cancelling the
    // unlock-through animation stops it from running while the activity is in the background.
    isInFront = false;
    if (unlockThroughAnimation != null) {
      unlockThroughAnimation.cancel();
    }

    super.onPause();
  }

  @Override
  public void onPurchaseCatalogBuy(final String productId, final String purchaseAttemptId) {
    this.purchaseAttemptId = purchaseAttemptId;
    if (!this.productId.equals(productId)
        && !PurchaseCatalog.isBundle(this, productId)) {
      return;
    }
    shouldShowRateWindow = false;
  }

  @Override
  public void onPurchaseCatalogClosed() {
    if (!hasDeferredPrompts || isFinishing()) return;

    final String donationPackId = deferredDonationPackId;
    hasDeferredPrompts = false;
    deferredDonationPackId = null;
    billingBuildAdapter.showDonateDialogIfNeeded(this, donationPackId);
    if (shouldShowRateWindow) {
      RateUsBuildAdapter.showRateUsDialogIfNeeded(this);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    UIUtils.hideNavigation(getWindow());
    UIUtils.applySystemBarInsets(this);

    // Order matters: playPendingUnlock sets justUnlockedPackId, which makes the catalog check
    // return false, so an unlock always plays before the catalog can appear.
    updateStars();
    isInFront = true;
    playPendingUnlock();
    showPurchaseCatalogIfDue();
  }

  @Override
  public void onSaveInstanceState(final Bundle savedInstanceState) {
    // Running animations are cancelled before their state is saved.
    currentAnimations.cancel();
    savedInstanceState.putBoolean(SCROLLED, isScrolled);
    savedInstanceState.putBoolean(WAS_PAYMENT_DIALOG_SHOWN, wasPaymentDialogShown);
    savedInstanceState.putBoolean(SHOULD_SHOW_RATE_WINDOW, shouldShowRateWindow);
    savedInstanceState.putBoolean(HAS_DEFERRED_PROMPTS, hasDeferredPrompts);
    savedInstanceState.putString(DEFERRED_DONATION_PACK_ID, deferredDonationPackId);
    savedInstanceState.putString(PENDING_UNLOCKED_PACK_ID, pendingUnlockedPackId);
    savedInstanceState.putBoolean(PENDING_UNLOCK_REVEAL, pendingUnlockReveal);
    savedInstanceState.putBoolean(IS_BUYING_FROM_PROMPT, isBuyingFromPrompt);
    savedInstanceState.putString(PURCHASE_ATTEMPT_ID, purchaseAttemptId);
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onStart() {
    // The sync receiver changes the progress bar only when its visibility differs. When a sync
    // finishes during an animation, it marks the packs for refresh instead of rebinding views that
    // are mid-animation.
    final IntentFilter filter = new IntentFilter();
    filter.addAction("SyncManagerDidFinishSync");
    filter.addAction("SyncManagerDidStartSync");
    final ProgressBar syncProgressBar = findViewById(R.id.syncProgressbar);
    syncReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(final Context context, final Intent intent) {
            if ("SyncManagerDidFinishSync".equals(intent.getAction())
                && syncProgressBar.getVisibility() == View.VISIBLE) {
              syncProgressBar.setVisibility(View.GONE);
              if (isAnimationRunning()) {
                isPacksInvalidationNeeded = true;
              } else {
                updatePacks();
                showPurchaseCatalogIfDue();
              }
            } else if ("SyncManagerDidStartSync".equals(intent.getAction())
                && syncProgressBar.getVisibility() == View.GONE) {
              syncProgressBar.setVisibility(View.VISIBLE);
            }
          }
        };
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(syncReceiver, filter);
    purchaseReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("PurchaseDidWithdraw".equals(action)) {
              onPurchaseWithdrawn();
            } else {
              onPacksUnlockApplied();
            }
          }
        };
    final IntentFilter purchaseFilter = new IntentFilter("EntitlementDidApply");
    purchaseFilter.addAction("PurchaseDidWithdraw");
    LocalBroadcastManager.getInstance(this).registerReceiver(purchaseReceiver, purchaseFilter);
    // Registering first and then taking any stored results means a withdrawal or entitlement that
    // was recorded while the activity was stopped is still handled.
    onPurchaseWithdrawn();
    onPacksUnlockApplied();
    // A sync that started before the receiver was registered sent its start broadcast too early,
    // so the bar is shown from the connector's state.
    if (SyncManager.getManager().getConnector().hasActiveProcess()) {
      syncProgressBar.setVisibility(View.VISIBLE);
    }

    super.onStart();
  }

  @Override
  public void onStop() {
    LocalBroadcastManager.getInstance(this)
        .unregisterReceiver(syncReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseReceiver);
    super.onStop();
  }

  @Override
  public void onUnlockThroughConfirmed(final String destinationId, final String packId) {
    if (unlockThroughAnimation != null || isFinishing()) return;
    final HashSet<String> lockedIdsBefore = lockedPackIds();

    if (!ProgressManager.getManager().unlockThroughLevel(destinationId)) {
      updatePacks();
      // Open the pack if it is already unlocked
      if (!ProgressManager.getManager().isPackLocked(packId)) {
        startLevelsActivity(packId);
      }
      return;
    }

    lockedIdsBefore.removeAll(lockedPackIds());
    unlockThroughAnimation =
        UnlockSequence.start(
            visibleItems(lockedIdsBefore),
            R.id.lockedLayout,
            new UnlockSequence.Callback() {
              @Override
              public void onFinished(final boolean unlocked) {
                // The field is cleared before calling startLevelsActivity, because that method
                // returns early while the field is non-null.
                unlockThroughAnimation = null;
                if (isFinishing()) return;
                if (unlocked) {
                  startLevelsActivity(packId);
                } else {
                  updatePacks();
                }
              }
            });
  }

  @Override
  public void onWindowFocusChanged(final boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      UIUtils.hideNavigation(getWindow());
    }
  }

  /**
   * Binds one row. The lock overlay stays visible for a just-unlocked pack so the unlock animation
   * can hide it. The star counter is hidden when no stars are earned, and the gold image is used
   * when earned equals total.
   */
  public void setItemView(@NonNull final PacksAdapter.ViewHolder holder, final int position) {
    final String packId = LevelManager.getManager().packIds.get(position);
    final String packName = getPackText(position, packId, this);
    holder.packName.setText(packName);
    holder.lockedPackName.setText(packName);

    final boolean packLocked = ProgressManager.getManager().isPackLocked(packId);
    final boolean shouldHideLocked = packId.equals(justUnlockedPackId);
    final boolean shouldShowMedal = packId.equals(justCompletedPackId);
    holder.lockedLayout.setVisibility(UIUtils.getViewVisibility(packLocked || shouldHideLocked));

    if (shouldHideLocked) {
      packAnimation.unlockingAnimations = unlockPackAnim(holder.itemView);
      startAnimation();
    }

    int stars = ProgressManager.getManager().getEarnedStars(packId);
    int total = ProgressManager.getManager().getTotalStars(packId);
    if (stars != 0) {
      holder.starsCount.setText(String.valueOf(stars));
      holder.starsTotal.setText(FormatUtils.totalStarsFormat(total));
      holder.starsCountLayout.setVisibility(View.VISIBLE);
    } else {
      holder.starsCountLayout.setVisibility(View.INVISIBLE);
    }

    // When an unlock is also pending, the medal animation is not started here. startAnimation,
    // called from the unlocking row, plays it before the unlock if it has already been built.
    if (shouldShowMedal) {
      holder.packLetter.setImageResource(getPackImageResId(packId, false));
      packAnimation.goldMedalAnimations = completePackAnim(holder.packLetter);
      if (justUnlockedPackId == null) startAnimation();
    } else {
      holder.packLetter.setImageResource(getPackImageResId(packId, stars == total));
    }
  }

  private void setMedalImageForPack(final ImageView letterView, final String packId) {
    updateImageForPack(letterView, packId, true);
  }

  private void setUnfinishedImageForPack(final ImageView letterView, final String packId) {
    updateImageForPack(letterView, packId, false);
  }

  /**
   * When arePacksUnlocked is true, a pack with an available unlock-through destination gets the
   * confirm dialog and any other pack the locked message. Otherwise free packs get the locked
   * message and paid packs the payment dialog.
   */
  public void showSuitableDialog(final String packId) {
    if (unlockThroughAnimation != null) return;

    if (ProgressManager.getManager().arePacksUnlocked()) {
      final String destinationId =
          ProgressManager.getManager().unlockThroughDestinationForPack(packId);
      if (ProgressManager.getManager().isAvailableToUnlockThrough(destinationId)) {
        DialogUtils.showDialog(UnlockThroughDialog.newInstance(destinationId, packId), this);
      } else {
        showLockedPackDialog();
      }
      return;
    }
    if (ProgressManager.getManager().isFreePack(packId)) {
      showLockedPackDialog();
    } else {
      showPaymentDialog(packId);
    }
  }

  private void showLockedPackDialog() {
    final LockedPackMessageDialog lockedPackDialog = new LockedPackMessageDialog();
    DialogUtils.showDialog(lockedPackDialog, this);
  }

  private void showPaymentDialog(final String packId) {
    final PaymentDialog paymentDialog = new PaymentDialog();
    paymentDialog.setPackId(packId);
    DialogUtils.showDialog(paymentDialog, this);
  }

  /**
   * Returns true only when it actually opened the catalog; onUnlockPackAnimationEnd uses that to
   * defer its prompts. Every active animation, pending unlock, running purchase, open screen
   * dialog or lifecycle state before STARTED blocks it. The shown state is recorded in
   * ProgressManager before the dialog opens.
   */
  private boolean showPurchaseCatalogIfDue() {
    if (shouldBeIgnored
        || isFinishing()
        || unlockThroughAnimation != null
        || justCompletedPackId != null
        || justUnlockedPackId != null
        || pendingUnlockedPackId != null
        || isBuyingFromPrompt
        || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)
        || isScreenDialogShown()
        || !PurchaseCatalog.isDueAutomatically(this)) {
      return false;
    }

    ProgressManager.getManager().setPurchaseCatalogShown();
    DialogUtils.showDialog(new PurchaseCatalogDialog(), this);
    return true;
  }

  /**
   * Ignored during an unlock-through sequence. finish() removes this screen so leaving the levels
   * screen does not return to it.
   */
  public void startLevelsActivity(final String packId) {
    if (unlockThroughAnimation != null) return;
    Intent intent = new Intent(this, LevelsActivity.class);
    intent.putExtra(PACK_ID, packId);
    startActivity(intent);
    finish();
  }

  /**
   * A request that arrives while the current set runs is ignored. The medal animation plays first,
   * with the unlock chained after it, or the unlock plays alone.
   */
  private void startAnimation() {
    if (isAnimationRunning()) return;

    currentAnimations = new AnimatorSet();
    if (packAnimation.goldMedalAnimations != null) {
      currentAnimations.play(packAnimation.goldMedalAnimations);
      if (packAnimation.unlockingAnimations != null) {
        currentAnimations
            .play(packAnimation.unlockingAnimations)
            .after(packAnimation.goldMedalAnimations);
      }

      currentAnimations.start();
    } else if (packAnimation.unlockingAnimations != null) {
      currentAnimations.play(packAnimation.unlockingAnimations);

      currentAnimations.start();
    }
  }

  /**
   * Timeline: the scale-up toward 1.2f runs from 200 ms to 1200 ms, then both axes scale back from
   * 1200 ms to 1400 ms. The lock overlay disappears when the scale-back starts, and
   * onUnlockPackAnimationEnd runs when it ends.
   */
  private AnimatorSet unlockPackAnim(final View convertView) {

    final ObjectAnimator anim1SX =
        AnimateUtils.getXAnimator(convertView, PACK_SCALE_UP_DURATION, 1.2f);
    final ObjectAnimator anim1SY =
        AnimateUtils.getYAnimator(convertView, PACK_SCALE_UP_DURATION, 1.2f);
    final Animator anim2SX =
        AnimateUtils.getXAnimator(convertView, PACK_SCALE_DOWN_DURATION);
    final ObjectAnimator anim2SY =
        AnimateUtils.getYAnimator(convertView, PACK_SCALE_DOWN_DURATION);

    anim2SX.addListener(
        new CustomAnimatorListener(
            new Runnable() {
              @Override
              public void run() {
                hideLockedLayout(convertView);
              }
            },
            new Runnable() {
              @Override
              public void run() {
                onUnlockPackAnimationEnd();
              }
            }));

    final AnimatorSet anim = new AnimatorSet();
    anim.play(anim1SX).with(anim1SY).after(PACK_SCALE_DOWN_DURATION);
    anim.play(anim2SX).after(anim1SX);
    anim.play(anim2SX).with(anim2SY);
    return anim;
  }

  /**
   * Rebinds every row and refreshes the header star totals.
   */
  private void updatePacks() {
    adapter.notifyDataSetChanged();
    updateStars();
  }

  private void updatePacksIfNeeded() {
    if (isPacksInvalidationNeeded) {
      updatePacks();
      isPacksInvalidationNeeded = false;
    }
  }

  /**
   * countStars runs before the totals are read so the header shows current numbers.
   */
  private void updateStars() {
    ProgressManager.getManager().countStars();
    final TextView starsCountView = findViewById(R.id.starsCount);
    final TextView starsTotalView = findViewById(R.id.starsTotal);
    final int earnedStars = ProgressManager.getManager().getEarnedStars();
    final int totalStars = ProgressManager.getManager().getTotalStars();
    starsCountView.setText(String.valueOf(earnedStars));
    starsTotalView.setText(FormatUtils.totalStarsFormat(totalStars));
  }

  private void updateImageForPack(
      final ImageView letterView, final String packId, final boolean isGold) {
    // A null or empty pack id leaves the image unchanged.
    if (TextUtils.isEmpty(packId)) return;
    letterView.setImageResource(getPackImageResId(packId, isGold));
  }

  /**
   * Only attached child views are checked. A position from getChildAdapterPosition that is
   * negative or past the end of packIds is skipped, so packs that are off screen get no view.
   */
  private List<View> visibleItems(final HashSet<String> itemIds) {
    final List<String> packIds = LevelManager.getManager().packIds;
    final List<View> unlockedViews = new ArrayList<>();
    for (int index = 0; index < recyclerView.getChildCount(); index++) {
      final View itemView = recyclerView.getChildAt(index);
      final int adapterPosition = recyclerView.getChildAdapterPosition(itemView);
      if (adapterPosition < 0 || adapterPosition >= packIds.size()) continue;

      if (itemIds.contains(packIds.get(adapterPosition))) {
        unlockedViews.add(itemView);
      }
    }
    return unlockedViews;
  }

  /**
   * Numbering is one-based; for example, position 0 gives "1. " followed by the string looked up
   * with the lowercased id.
   */
  public static String getPackText(final int position, final String packId, final Context context) {
    final String packIdString = packId.toLowerCase(Locale.ENGLISH);
    final String packName = Utils.getString(context, packIdString);
    return String.valueOf(position + 1).concat(". ").concat(packName);
  }
}
