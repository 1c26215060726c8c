package com.tbruyelle.rxpermissions3;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * Stand-in for the RxPermissions library, which no registry here serves: it asks Android for the
 * permissions through the fragment and emits whether all of them were granted.
 */
public class RxPermissions {
    private final ActivityResultLauncher<String[]> launcher;
    private PublishSubject<Boolean> result;

    public RxPermissions(Fragment fragment) {
        launcher = fragment.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), granted -> {
            result.onNext(!granted.isEmpty() && !granted.containsValue(false));
            result.onComplete();
        });
    }

    public Observable<Boolean> request(String... permissions) {
        result = PublishSubject.create();
        // Asks at once when request is called, unlike the library, whose Observable asks only when
        // subscribed.
        launcher.launch(permissions);
        return result;
    }
}
