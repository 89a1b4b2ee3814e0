/*
 * Wraps the Firebase instance id lookup in a Single that emits the registration token once. If the
 * task fails or has no result, the Single fails with the task's exception, or with an
 * IllegalStateException when the task gives none.
 */
package at.sollaria.knowledgepulse.business.helper;

import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.Single;

public class FirebaseHelper {

    /** The FCM registration token. */
    public Single<String> getInstanceId() {
        return Single.create(emitter -> FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(Runnable::run, task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        emitter.onSuccess(task.getResult().getToken());
                    } else {
                        emitter.onError(task.getException() != null ? task.getException() : new IllegalStateException("No instance id"));
                    }
                }));
    }
}
