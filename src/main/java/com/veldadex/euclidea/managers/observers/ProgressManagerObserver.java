/*
 * Callback contract for listeners of ProgressManagerObservable. Each method matches one notify
 * method there and gets that method's argument unchanged: a LevelResult, a level id, a pack id, a
 * tool string or a flag.
 */
package com.veldadex.euclidea.managers.observers;

import com.veldadex.euclidea.models.LevelResult;

public interface ProgressManagerObserver {
    void onProgressManagerDidCheckResult(LevelResult result);
    void onProgressManagerDidRegisterResult(LevelResult result);
    void onProgressManagerDidSkipLevel(String levelId);
    void onProgressManagerDidUnlockThroughLevel(String levelId);
    void onProgressManagerDidUpdateUnlockPacksPurchase(boolean bought);
    void onProgressManagerUnlockNewPack(String packId);
    void onProgressManagerCompletePack(String packId);
    void onProgressManagerUnlockToolWithType(String newTool);
}
