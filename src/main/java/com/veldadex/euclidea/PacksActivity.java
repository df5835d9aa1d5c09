/*
 * Shows the grid of level packs, one cell per entry of the level manager's pack id list and in
 * that order, with each pack's stars, lock overlay and letter image taken from the progress
 * manager. Intent extras name a pack that was just completed or unlocked, and a "needToPay" flag;
 * these drive the animations and the payment dialog, and a stored preference decides whether
 * locked packs answer taps with that dialog. The billing service reference, read from the
 * application object, is asked for owned items on resume and for product details and a buy intent
 * when a purchase starts. The purchase result comes back through onActivityResult, which marks
 * progress as paid and animates the pack the progress manager returns. Pending animations wait in
 * a shared holder until startAnimation plays them, the completion before the unlock.
 */
package com.veldadex.euclidea;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.veldadex.euclidea.dialog.PaymentDialog;
import com.veldadex.euclidea.dialog.PlayNoConnectionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PacksActivity extends Activity {
    public GridView packsGrid;
    public GMRater rater;
    /**
     * Set once the grid has scrolled to the last relevant pack, and restored from saved state so a
     * recreated activity does not scroll again.
     */
    public boolean isScrolled = false;
    /**
     * Cleared when a purchase starts, so the end of the unlock animation that follows it opens no
     * rate dialog.
     */
    boolean shouldShowRateWindow = true;
    public GMLevelManager manager;
    public GMProgressManager progressManager;
    public PackArrayAdapter mArrayAdapter;
    int packsCount;
    /**
     * This id and the next come from intent extras; setRowView compares them with each pack id,
     * and the matching animation's end listener sets them back to null.
     */
    String justCompletedPackId;
    String justUnlockedPackId;
    SharedPreferences sharedPreferences;
    /**
     * Loaded from the "needToShowPaymentWindow" preference; saveNeedToShowPaymentWindow only ever
     * stores true, so once saved it stays set.
     */
    boolean needToShowPaymentWindow;
    /**
     * These two flags keep more than one dialog of each kind from being shown, and they are kept
     * in saved instance state.
     */
    public boolean onlyOneNoConnectionReport;
    public boolean onlyOnePaymentDialog;
    String tag;
    /**
     * The only SKU this class checks for, looks up and buys.
     */
    String productID;
    /**
     * Both billing values are read from the application object once, in onCreate.
     */
    boolean blnBind;
    IInAppBillingService mService;
    Context context;
    /**
     * Only the exact value "yes" triggers the payment dialog.
     */
    String needToPay;

    /**
     * Holds the completion and unlock animations queued by setRowView or onActivityResult until
     * startAnimation plays them.
     */
    UCAnimation animations = new UCAnimation();
    /**
     * The set most recently built by startAnimation; onSaveInstanceState cancels it.
     */
    AnimatorSet anim = new AnimatorSet();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packs);
        // Built in packIds order, so grid position i is index i in manager.packIds; getView,
        // onActivityResult and the scroll target all depend on this.
        ArrayList<GMPack> packs = new ArrayList<GMPack>();
        rater = new GMRater(this);
        manager = GMLevelManager.getManager();
        progressManager = GMProgressManager.getManager();
        sharedPreferences = getSharedPreferences(getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
        needToShowPaymentWindow = sharedPreferences.getBoolean("needToShowPaymentWindow", false);

        tag = "in_app_test";
        productID = "com.veldadex.euclidea.unlockgamma";

        context = getApplicationContext();
        blnBind = ((EuclideaApplication) getApplication()).blnBind;
        mService = ((EuclideaApplication) getApplication()).mService;

        Intent intent = getIntent();
        justCompletedPackId = intent.getStringExtra("completedPackId");
        justUnlockedPackId = intent.getStringExtra("unlockedPackId");
        needToPay = intent.getStringExtra("needToPay");
        // Removed after reading, so later reads of this intent no longer see them and cannot
        // replay the animations or the dialog.
        intent.removeExtra("completedPackId");
        intent.removeExtra("unlockedPackId");
        intent.removeExtra("needToPay");

        for(String id : manager.packIds)
        {
            packs.add(manager.packs.get(id));
        }

        packsCount = packs.size();

        mArrayAdapter = new PackArrayAdapter(this, packs);

        packsGrid = (GridView) findViewById(R.id.packsGrid);
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        // getRealSize (API 17+) measures the whole display, system bars included; older versions
        // fall back to getSize.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        int screenWidth = size.x;
        int columnWidth = packsGrid.getRequestedColumnWidth();
        int colNum = this.getResources().getInteger(R.integer.packs_cols_num);
        int hSpacing = packsGrid.getRequestedHorizontalSpacing();
        // Centers the grid with equal side padding, e.g. column width 300, 3 columns and spacing
        // 20 give 900 + 40 = 940; on a 1080-wide screen diff = 70 on each side.
        int gridWidth = columnWidth * colNum + (colNum - 1) * hSpacing;
        int diff = (screenWidth - gridWidth) / 2;
        packsGrid.setPadding(diff, 0, diff, 0);
        packsGrid.setAdapter(mArrayAdapter);

        // The scroll target, in order of preference: the pack just completed, then the pack just
        // unlocked, then the last pack played.
        String lastPack;
        if (justCompletedPackId != null){
            lastPack = justCompletedPackId;
        } else if (justUnlockedPackId != null){
            lastPack = justUnlockedPackId;
        } else {
            lastPack = progressManager.lastPlayedPack();
        }

        // Restored before the needToPay check, so a recreated activity whose payment dialog
        // already showed does not open another one.
        if(savedInstanceState != null) {
            isScrolled = savedInstanceState.getBoolean("isScrolled");
            onlyOneNoConnectionReport = savedInstanceState.getBoolean("onlyOneNoConnectionReport", false);
            onlyOnePaymentDialog = savedInstanceState.getBoolean("onlyOnePaymentDialog", false);
        }

        if (needToPay != null && needToPay.equals("yes")){
            needToShowPaymentWindow = true;
            showPaymentDialog();
        }

        // Takes the last entry of unlockedLevels, so that list must not be empty here.
        String lastLvl = progressManager.unlockedLevels.get(progressManager.unlockedLevels.size() - 1);

        // The last unlocked level counts as finished if it has a stored result or was skipped.
        boolean lastLvlState = (progressManager.levelsResults.containsKey(lastLvl) || progressManager.skippedLevels.contains(lastLvl));

        // Persists the payment-window flag if it is already set, or if the last level is finished
        // and yourShallNoPass returns true for the level after it.
        if (needToShowPaymentWindow || (lastLvlState && progressManager.yourShallNoPass(manager.nextLevelId(lastLvl)))){
            needToShowPaymentWindow = true;
            saveNeedToShowPaymentWindow();
        }

        // indexOf gives -1 when lastPack is not in packIds.
        final int packIndex = manager.packIds.indexOf(lastPack);

        final Handler handler = new Handler();
        // Posted so the selection runs after onCreate returns and the adapter is attached; the
        // isScrolled check keeps it to one time per activity life.
        handler.post(new Runnable() {
          @Override
          public void run() {
              if (!isScrolled) {
                  packsGrid.setSelection(packIndex);
                  isScrolled = true;
              }
          }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        // The system UI flags are applied again on every resume.
        decorView.setSystemUiVisibility(Utils.getFlags());

        TextView starsCount = (TextView)findViewById(R.id.starsCount);
        TextView starsTotal = (TextView)findViewById(R.id.starsTotal);
        // Recomputed on each resume, so coming back from a pack's levels shows current totals.
        int stars = progressManager.totalStarsEarned();
        int total = progressManager.totalStars();
        starsCount.setText(String.valueOf(stars));
        String starsCountTotal = " / " + String.valueOf(total);
        starsTotal.setText(starsCountTotal);

        // Owned items are checked only while the preferences hold no "isPaid" entry at all; any
        // stored value, even false, stops the check.
        if (!sharedPreferences.contains("isPaid")) {
            testPurchased();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("isScrolled", isScrolled);
        savedInstanceState.putBoolean("needToShowPaymentWindow", needToShowPaymentWindow);
        savedInstanceState.putBoolean("onlyOneNoConnectionReport", onlyOneNoConnectionReport);
        savedInstanceState.putBoolean("onlyOnePaymentDialog", onlyOnePaymentDialog);
        // Stops the running pack animation before state is saved.
        anim.cancel();
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code buyElephant passes when it launches the buy intent.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // A missing code defaults to 1, so only an explicit 0 counts as a successful
                // purchase.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 1);
                Log.i(tag, "onActivityResult() - \"RESPONSE_CODE\" return " + String.valueOf(responseCode));

                if (responseCode == 0) {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                    Log.i(tag, "onActivityResult() - \"INAPP_PURCHASE_DATA\" return " + purchaseData.toString());
                    Log.i(tag, "onActivityResult() - \"INAPP_DATA_SIGNATURE\" return " + dataSignature.toString());

                    // The unlock is applied only the first time; if "isPaid" is already true,
                    // nothing more happens.
                    boolean isPaid = sharedPreferences.getBoolean("isPaid", false);
                    if (!isPaid) {
                        progressManager.setIsPaid(true);
                        // Returns the id of the pack to animate, or null when there is none.
                        String packId = progressManager.onSuccessPurchases();

                        if (packId != null) {
                            // Clearing the completion makes startAnimation play only the unlock.
                            animations.complete = null;
                            // Finds the cached cell by the pack's index in packIds, the same index
                            // the adapter used as its position key.
                            animations.unlock = unlockPackAnim((View) mArrayAdapter.viewMap.get(manager.packIds.indexOf(packId)));
                            startAnimation();
                        }
                    }
                }
            }
        }
    }

    /**
     * This method and the next two only forward to the rater.
     */
    public void goToMarket() {
        rater.goToMarket();
    }

    public void dropCounters(){
        rater.dropCounters();
    }

    public void setDoNotShow(){
        rater.setDoNotShow(true);
    }

    /**
     * Opens the main menu; this activity is not finished here.
     */
    public void backToMenu(View v)
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Writes only true; nothing in this class stores false under this key.
     */
    public void saveNeedToShowPaymentWindow(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("needToShowPaymentWindow", true);
        editor.apply();
    }

    /**
     * Back goes through backToMenu rather than the default finish.
     */
    @Override
    public void onBackPressed() {
        backToMenu(null);
    }

    /**
     * ofFloat with one value animates from the current scale, so a press or release that comes
     * mid-animation continues from wherever the scale is, here toward 95% over 100 ms.
     */
    public void animPressPack(View convertView) {
        ObjectAnimator viewScaleX = ObjectAnimator.ofFloat(convertView, "scaleX", 0.95f);
        ObjectAnimator viewScaleY = ObjectAnimator.ofFloat(convertView, "scaleY", 0.95f);

        viewScaleX.setDuration(100);
        viewScaleY.setDuration(100);

        AnimatorSet scalePack = new AnimatorSet();
        scalePack.play(viewScaleX).with(viewScaleY);

        scalePack.start();
    }

    /**
     * Returns the cell to full size over 100 ms, starting from its current scale.
     */
    public void animUnpressPack(View convertView) {
        ObjectAnimator viewScaleX = ObjectAnimator.ofFloat(convertView, "scaleX", 1f);
        ObjectAnimator viewScaleY = ObjectAnimator.ofFloat(convertView, "scaleY", 1f);

        viewScaleX.setDuration(100);
        viewScaleY.setDuration(100);

        AnimatorSet scalePack = new AnimatorSet();
        scalePack.play(viewScaleX).with(viewScaleY);

        scalePack.start();
    }

    /**
     * Timeline: a 200 ms delay, then grow to 115% over 1000 ms, then shrink back to 100% over 200
     * ms, for 1400 ms in all; the caller decides when to start it.
     */
    public AnimatorSet unlockPackAnim(View convertView) {
        ObjectAnimator viewUpscaleX = ObjectAnimator.ofFloat(convertView, "scaleX", 1.15f);
        ObjectAnimator viewUpscaleY = ObjectAnimator.ofFloat(convertView, "scaleY", 1.15f);
        ObjectAnimator viewDownscaleX = ObjectAnimator.ofFloat(convertView, "scaleX", 1f);
        ObjectAnimator viewDownscaleY = ObjectAnimator.ofFloat(convertView, "scaleY", 1f);

        viewDownscaleX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The lock overlay is hidden as the shrink begins, so the pack looks unlocked
                // while it settles back to full size.
                RelativeLayout lockedLayout = (RelativeLayout) convertView.findViewById(R.id.lockedLayout);
                lockedLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clears the unlock state so a later startAnimation call does not replay it.
                justUnlockedPackId = null;
                animations.unlock = null;
                if (shouldShowRateWindow) {
                    rater.showRateDialog();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        viewUpscaleX.setDuration(1000);
        viewUpscaleY.setDuration(1000);
        viewDownscaleX.setDuration(200);
        viewDownscaleY.setDuration(200);

        AnimatorSet scalePack = new AnimatorSet();
        // The 200 ms delay is added to the grow step, which then runs on both axes together.
        scalePack.play(viewUpscaleX).with(viewUpscaleY).after(200);

        // The shrink waits for the grow to finish and runs on both axes at once.
        scalePack.play(viewDownscaleX).after(viewUpscaleX);
        scalePack.play(viewDownscaleX).with(viewDownscaleY);

        return scalePack;
    }

    public AnimatorSet completePackAnim(ImageView letterView) {
        // Lowercased with the English locale so drawable names resolve the same way under every
        // device locale.
        final String pack = justCompletedPackId.toLowerCase(Locale.ENGLISH);
        ObjectAnimator viewFadeOut = ObjectAnimator.ofFloat(letterView, "alpha", 0f);
        ObjectAnimator viewFadeIn = ObjectAnimator.ofFloat(letterView, "alpha", 1f);

        viewFadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The gold letter is swapped in while the view is fully transparent, so the change
                // is not seen.
                int packLetRes = getResources().getIdentifier("pack_gold_" + pack, "drawable", getPackageName());
                letterView.setImageResource(packLetRes);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        viewFadeOut.setDuration(700);
        viewFadeIn.setDuration(700);

        AnimatorSet alphaPackUp = new AnimatorSet();
        // The fade-in starts only after both the fade-out and a 300 ms delay have finished; the
        // fade-out starts as the set starts.
        alphaPackUp.play(viewFadeIn).after(viewFadeOut).after(300);

        alphaPackUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // setRowView has already set the gold letter, so the set's start switches back to
                // the plain letter to fade it out.
                int packLetRes = getResources().getIdentifier("pack_" + pack, "drawable", getPackageName());
                letterView.setImageResource(packLetRes);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end the completion state is cleared and the gold letter is set once more.
                justCompletedPackId = null;
                animations.complete = null;
                int packLetRes = getResources().getIdentifier("pack_gold_" + pack, "drawable", getPackageName());
                letterView.setImageResource(packLetRes);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        return alphaPackUp;
    }

    /**
     * Builds a fresh set on each call. The completion plays first and the unlock, if queued, is
     * chained after it; with neither queued, nothing starts. When one pack was completed and
     * another unlocked, the completion row holds off, and the unlock row's call plays both in
     * turn, as long as the completion row was built first.
     */
    public void startAnimation() {
        anim = new AnimatorSet();

        if (animations.complete != null) {
            anim.play(animations.complete);

            if (animations.unlock != null) {
                anim.play(animations.unlock).after(animations.complete);
            }

            anim.start();
        }

        else if (animations.unlock != null) {
            anim.play(animations.unlock);

            anim.start();
        }
    }

    /**
     * Needs the bound service; a RemoteException is logged and ignored.
     */
    public void testPurchased() {
        if (blnBind) {
            if (mService != null) {

                try {
                    // Asks for owned "inapp" items with billing API version 3; a null continuation
                    // token asks for the first page.
                    Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                    Log.i(tag, "getPurchases() - success return Bundle");

                    int response = ownedItems.getInt("RESPONSE_CODE");

                    if (response == 0) {
                        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                        if (ownedSkus != null) {
                            // Owning the product marks progress as paid; onSuccessPurchases is
                            // called only when the payment window was flagged, and its result is
                            // not used here.
                            if (ownedSkus.contains(productID)) {
                                progressManager.setIsPaid(true);

                                if (needToShowPaymentWindow) {
                                    progressManager.onSuccessPurchases();
                                }
                            }
                        }
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.w(tag, "getPurchases() - fail!");
                }
            }
        }
    }

    /**
     * Nothing in this class sets the flag back to false, so an activity and its restored
     * successors show this report at most one time.
     */
    public void showNoConnectionReport(){
        if (!onlyOneNoConnectionReport) {
            onlyOneNoConnectionReport = true;
            DialogFragment newFragment = PlayNoConnectionDialog.newInstance();
            // Both dialogs cannot be dismissed by back or an outside tap, and both use the
            // fragment tag "dialog".
            newFragment.setCancelable(false);
            newFragment.show(getFragmentManager(), "dialog");
        }
    }

    public void showPaymentDialog(){
        if (!onlyOnePaymentDialog) {
            onlyOnePaymentDialog = true;
            DialogFragment newFragment = PaymentDialog.newInstance();
            newFragment.setCancelable(false);
            newFragment.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * Starts a purchase. It first clears the rate-dialog flag and the payment-dialog guard, so the
     * payment dialog can be shown again later.
     */
    public void buyElephant() {
        shouldShowRateWindow = false;
        onlyOnePaymentDialog = false;

        if (blnBind) {
            if (mService != null) {

                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add(productID);
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                Bundle skuDetails;
                try {
                    // A RemoteException here ends the purchase attempt silently.
                    skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                    Log.i(tag, "getSkuDetails() - success return Bundle");
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.w(tag, "getSkuDetails() - fail!");
                    return;
                }

                int response = skuDetails.getInt("RESPONSE_CODE");
                Log.i(tag, "getSkuDetails() - \"RESPONSE_CODE\" return " + String.valueOf(response));

                // A non-zero code or an empty details list both show the no-connection report.
                if (response != 0) {
                    showNoConnectionReport();
                } else {
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                    Log.i(tag, "getSkuDetails() - \"DETAILS_LIST\" return " + responseList.toString());

                    if (responseList.size() == 0) {
                        showNoConnectionReport();
                    } else {
                        // Each detail entry is parsed on its own, so a bad entry or a failed call
                        // for one entry does not stop the rest.
                        for (String thisResponse : responseList) {
                            try {
                                JSONObject object = new JSONObject(thisResponse);
                                String sku = object.getString("productId");
                                String title = object.getString("title");
                                String price = object.getString("price");

                                Log.i(tag, "getSkuDetails() - \"DETAILS_LIST\":\"productId\" return " + sku);
                                Log.i(tag, "getSkuDetails() - \"DETAILS_LIST\":\"title\" return " + title);
                                Log.i(tag, "getSkuDetails() - \"DETAILS_LIST\":\"price\" return " + price);

                                if (sku.equals(productID)) {
                                    // Requests a buy intent for the matching SKU as an "inapp"
                                    // item, passing a developer payload string.
                                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku,
                                            "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                                    Log.i(tag, "getBuyIntent() - success return Bundle");

                                    int response_get_buy = buyIntentBundle.getInt("RESPONSE_CODE");
                                    Log.i(tag, "getBuyIntent() - \"RESPONSE_CODE\" return " + String.valueOf(response_get_buy));

                                    if (response_get_buy == 0) {
                                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                        // Launches the purchase screen with request code 1001 and
                                        // no extra flags; its result arrives in onActivityResult.
                                        startIntentSenderForResult(pendingIntent.getIntentSender(), 1001,
                                                new Intent(), 0,0,0);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                Log.w(tag, "getBuyIntent() - fail!");
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Each field is null until an animation is queued and is set back to null by that animation's
     * end listener.
     */
    public class UCAnimation {
        public AnimatorSet complete = null;
        public AnimatorSet unlock = null;
    }

    /**
     * Caches one view per position in viewMap and never reuses convertView, so each cell stays the
     * same object for the adapter's lifetime. setRowView therefore runs once per position, when
     * its cell is first built.
     */
    public class PackArrayAdapter extends ArrayAdapter<GMPack> {
        private HashMap<Integer, View> viewMap = new HashMap<>();
        private final Activity context;
        private final ArrayList<GMPack> values;

        public PackArrayAdapter(Activity context, ArrayList<GMPack> values) {
            super(context, R.layout.pack_item_layout, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view;

            if (viewMap.containsKey(position))
            {
                view = viewMap.get(position);
            }
            else
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                final View rowView = inflater.inflate(R.layout.pack_item_layout, null);
                rowView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean action = false;
                        // The position was captured when the cell was built; this is safe because
                        // each cell view belongs to one position.
                        String packId = manager.packIds.get(position);
                        // The paid flag is read from preferences on every touch, not cached.
                        boolean isPaid = sharedPreferences.getBoolean("isPaid", false);

                        // Touches are handled only for unlocked packs, or for locked ones while
                        // unpaid with the payment window flagged; otherwise false is returned and
                        // the touch is not consumed.
                        if (!progressManager.isPackLocked(packId) || (!isPaid && needToShowPaymentWindow)) {
                            Intent intent = new Intent(context, LevelsActivity.class);

                            intent.putExtra("packId", packId);
                            final int eventAction = event.getAction();
                            switch (eventAction) {
                                case MotionEvent.ACTION_DOWN: {
                                    animPressPack(rowView);
                                    break;
                                }
                                // On release, an unlocked pack opens its levels with the "packId"
                                // extra, and a locked one opens the payment dialog.
                                case MotionEvent.ACTION_UP: {
                                    animUnpressPack(rowView);
                                    if (!progressManager.isPackLocked(packId)) {
                                        startActivity(intent);
                                    } else if (!isPaid && needToShowPaymentWindow) {
                                        showPaymentDialog();
                                    }
                                    break;
                                }
                                case MotionEvent.ACTION_CANCEL: {
                                    animUnpressPack(rowView);
                                    break;
                                }
                            }
                            // Returning true for ACTION_DOWN is what lets the same listener
                            // receive the later UP or CANCEL.
                            action = true;
                        }

                        return action;
                    }
                });
                setRowView(rowView, position);
                viewMap.put(position, rowView);
                view = rowView;
            }

            return view;
        }

        public View setRowView(View rowView, int position)
        {
            TextView packName = (TextView) rowView.findViewById(R.id.packName);
            ImageView packLetter = (ImageView) rowView.findViewById(R.id.packLetter);
            TextView lockedPackName = (TextView) rowView.findViewById(R.id.lockedName);
            RelativeLayout lockedLayout = (RelativeLayout) rowView.findViewById(R.id.lockedLayout);
            RelativeLayout starsCountLayout = (RelativeLayout) rowView.findViewById(R.id.starsCountLayout);
            TextView starsCount = (TextView) rowView.findViewById(R.id.starsCount);
            TextView starsTotal = (TextView) rowView.findViewById(R.id.starsTotal);
            GMPack pack = values.get(position);
            // The label is the 1-based position plus a string resource named after the lowercased
            // pack id, e.g. position 1 with id "Beta" gives "2. " followed by string beta.
            String packText = (position + 1) + ". " + getResources().
                    getString(getResources().getIdentifier(pack.packId.toLowerCase(Locale.ENGLISH), "string", getPackageName()));
            packName.setText(packText);
            lockedPackName.setText(packText);

            boolean isLocked = progressManager.isPackLocked(pack.packId);
            boolean justUnlocked = false;
            if(justUnlockedPackId != null) {
                justUnlocked = justUnlockedPackId.equals(pack.packId);
            }
            boolean justCompleted = false;
            if(justCompletedPackId != null) {
                justCompleted = justCompletedPackId.equals(pack.packId);
            }
            // A just-unlocked pack still shows its lock, so the unlock animation can hide it as it
            // shrinks back.
            lockedLayout.setVisibility((isLocked || justUnlocked) ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
            if (justUnlocked) {
                animations.unlock = unlockPackAnim(rowView);
                startAnimation();
            }

            int stars = progressManager.starsEarnedWithPackId(pack.packId);
            int total = progressManager.starsCountForPackId(pack.packId);
            // With no stars earned, the counter is hidden.
            if (stars != 0) {
                starsCount.setText(String.valueOf(stars));
                String starsCountTotal = " / " + String.valueOf(total);
                starsTotal.setText(starsCountTotal);
                starsCountLayout.setVisibility(RelativeLayout.VISIBLE);
            } else {
                starsCountLayout.setVisibility(RelativeLayout.INVISIBLE);
            }

            int packLetterRes;
            String packLowerId = pack.packId.toLowerCase(Locale.ENGLISH);

            // The gold letter is set first; the animation's start listener then switches to the
            // plain one and fades back to gold.
            if (justCompleted) {
                packLetterRes = getResources().getIdentifier("pack_gold_" + packLowerId, "drawable", getPackageName());
                packLetter.setImageResource(packLetterRes);
                animations.complete = completePackAnim(packLetter);

                // With an unlock also pending, the start is left to the unlock row, which chains
                // both.
                if (justUnlockedPackId == null) {
                    startAnimation();
                }
            } else {
                // Gold when every star is earned; a pack with 0 of 0 stars also counts as
                // complete.
                if (stars == total) {
                    packLetterRes = getResources().getIdentifier("pack_gold_" + packLowerId, "drawable", getPackageName());
                } else {
                    packLetterRes = getResources().getIdentifier("pack_" + packLowerId, "drawable", getPackageName());
                }
                packLetter.setImageResource(packLetterRes);
            }

            return rowView;
        }

    }

}
