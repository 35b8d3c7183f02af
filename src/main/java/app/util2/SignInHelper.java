/*
 * Passes a Google sign-in result to the single callback stored in a shared instance. A success
 * passes the account id, ID token, display name, photo URL and email. A null or failed result
 * passes false with every other value null. The callback field must be set before the result
 * arrives; with none set, the result is dropped.
 */
package app.util2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class SignInHelper {

    public static interface SignInCallback {
        public void onResult(boolean success, String user_id, String id_token, String full_name, String photo_url, String email);
    }

    /**
     * Setting this replaces any earlier callback; only one receives results.
     */
    public SignInCallback callback;

    public static class SignInHelperHolder {
        public static SignInHelper instance = new SignInHelper();

        public static SignInHelper getInstance() {
            return instance;
        }
    }

    public static SignInHelper getInstance() {
        return SignInHelperHolder.getInstance();
    }

    public void onSignInResult(GoogleSignInResult result) {
        if (result == null) {
            if (callback != null) {
                callback.onResult(false, null, null, null, null, null);
            }
            return;
        }
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            if (callback != null) {
                // On success the photo URL is "" rather than null when the account has no photo.
                String photo = "";
                if (account.getPhotoUrl() != null) {
                    photo = account.getPhotoUrl().toString();
                }
                callback.onResult(true, account.getId(), account.getIdToken(), account.getDisplayName(), photo, account.getEmail());
            }

            // Signed in successfully.
        } else {
            if (callback != null) {
                callback.onResult(false, null, null, null, null, null);
            }

        }

    }
}
