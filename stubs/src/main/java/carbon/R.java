// Stand-in for Carbon's R: only the members this app uses. The id is the app's own R.id.text.
package carbon;

public final class R {

    public static final class id {

        public static final int text = telteria.apps.nordelia.R.id.text;

        private id() {
        }
    }

    private R() {
    }
}
