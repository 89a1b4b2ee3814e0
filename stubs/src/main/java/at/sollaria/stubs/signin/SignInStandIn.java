// Stand-in for the Facebook and Moodle sign-in services: instead of their sign-in screens it answers at once with a test account (or a set error).
package at.sollaria.stubs.signin;

public final class SignInStandIn {
    public static final String FACEBOOK = "FB";
    public static final String MOODLE = "MOODLE";

    public static final class Account {
        public final String userName, eMail, firstName, lastName, accessToken;

        public Account(String userName, String eMail, String firstName, String lastName, String accessToken) {
            this.userName = userName;
            this.eMail = eMail;
            this.firstName = firstName;
            this.lastName = lastName;
            this.accessToken = accessToken;
        }
    }

    public interface Callback {
        void onSignedIn(Account account);

        void onFailed(Exception error);
    }

    public static volatile Account facebookAccount =
            new Account("fbtester", "fbtester@example.org", "Facebook", "Tester", "fb-test-access-token");
    public static volatile Account moodleAccount =
            new Account("moodletester", "moodletester@example.org", "Moodle", "Tester", "moodle-test-access-token");
    /** When set (by tests), the next sign-in fails with it. */
    public static volatile Exception nextFailure;

    private SignInStandIn() {
    }

    public static void signIn(String service, Callback callback) {
        Exception failure = nextFailure;
        nextFailure = null;
        if (failure != null) {
            callback.onFailed(failure);
        } else {
            callback.onSignedIn(FACEBOOK.equals(service) ? facebookAccount : moodleAccount);
        }
    }
}
