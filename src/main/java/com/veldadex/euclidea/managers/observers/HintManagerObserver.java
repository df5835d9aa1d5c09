/*
 * Callback contract for getting the hint timer's remaining seconds from HintManagerObservable.
 */
package com.veldadex.euclidea.managers.observers;

public interface HintManagerObserver {
    void onUpdateHintTimer(long secLeft);
}
