/*
 * Broadcasts hint-timer updates to every registered HintManagerObserver, passing each one the
 * number of seconds left.
 */
package com.veldadex.euclidea.managers.observables;

import android.database.Observable;

import com.veldadex.euclidea.managers.observers.HintManagerObserver;
import com.veldadex.euclidea.utils.Utils;

public class HintManagerObservable extends Observable<HintManagerObserver> {
    public void notifyUpdateHintTimer(long secLeft) {
        for (HintManagerObserver observer : Utils.getCopyOnWrite(mObservers))
            observer.onUpdateHintTimer(secLeft);
    }
}
