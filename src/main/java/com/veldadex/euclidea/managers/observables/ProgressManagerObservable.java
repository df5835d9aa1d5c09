/*
 * Sends progress events to every registered ProgressManagerObserver. The events are a result
 * checked or registered, a level skipped, levels unlocked through a point, the state of the
 * unlock-packs purchase, a pack unlocked or completed, and a tool unlocked. Each notify method
 * passes its one argument unchanged to the matching observer callback, in the order the observers
 * were added. All but one method loop over the list that Utils.getCopyOnWrite returns for
 * mObservers. The purchase notification builds its own CopyOnWriteArrayList snapshot instead.
 */
package com.veldadex.euclidea.managers.observables;

import android.database.Observable;

import com.veldadex.euclidea.managers.observers.ProgressManagerObserver;
import com.veldadex.euclidea.models.LevelResult;
import com.veldadex.euclidea.utils.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProgressManagerObservable extends Observable<ProgressManagerObserver> {
    public void progressManagerDidCheckResult(LevelResult result) {
        for (ProgressManagerObserver observer : Utils.getCopyOnWrite(mObservers))
            observer.onProgressManagerDidCheckResult(result);
    }

    public void progressManagerDidRegisterResult(LevelResult result) {
        for (ProgressManagerObserver observer : Utils.getCopyOnWrite(mObservers))
            observer.onProgressManagerDidRegisterResult(result);
    }

    public void progressManagerDidSkipLevel(String levelId) {
        for (ProgressManagerObserver observer : Utils.getCopyOnWrite(mObservers))
            observer.onProgressManagerDidSkipLevel(levelId);
    }

    public void progressManagerDidUnlockThroughLevel(String levelId) {
        for (ProgressManagerObserver observer : Utils.getCopyOnWrite(mObservers))
            observer.onProgressManagerDidUnlockThroughLevel(levelId);
    }

    public void progressManagerDidUpdateUnlockPacksPurchase(boolean bought) {
        // The snapshot is taken before the loop. An observer that registers or unregisters inside
        // its callback changes mObservers, not the list being walked. Without the snapshot, that
        // change would throw ConcurrentModificationException partway through the loop.
        final List<ProgressManagerObserver> copyOnWriteArrayList = new CopyOnWriteArrayList<>(mObservers);
        for (ProgressManagerObserver observer : copyOnWriteArrayList)
            observer.onProgressManagerDidUpdateUnlockPacksPurchase(bought);
    }

    public void notifyIfUnlockNewPack(String packId) {
        for (ProgressManagerObserver observer : Utils.getCopyOnWrite(mObservers))
            observer.onProgressManagerUnlockNewPack(packId);
    }

    public void notifyIfCompletePack(String packId) {
        for (ProgressManagerObserver observer : Utils.getCopyOnWrite(mObservers))
            observer.onProgressManagerCompletePack(packId);
    }

    /**
     * The value passed in as startingTools arrives at each observer as the callback's newTool
     * parameter.
     */
    public void notifyUnlockToolWithType(String startingTools) {
        for (ProgressManagerObserver observer : Utils.getCopyOnWrite(mObservers))
            observer.onProgressManagerUnlockToolWithType(startingTools);
    }

}
