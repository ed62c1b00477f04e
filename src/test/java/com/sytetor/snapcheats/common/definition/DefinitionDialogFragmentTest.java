/*
 * Drives DefinitionDialogFragment against the server run by ReplacementServerRule and reads what
 * the dialog shows. showDefinitionOf opens the dialog and polls until the word view holds the
 * requested word, which marks that the results have been applied. It then returns the definition
 * text. The tests cover a grouped definition list, an unknown word, recreation while loading, and
 * a request with a wrong key sent through a local proxy.
 */
package com.sytetor.snapcheats.common.definition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sytetor.snapcheats.common.R;
import com.sytetor.snapcheats.server.ReplacementServerRule;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DefinitionDialogFragmentTest {
    @Rule
    public final ReplacementServerRule mServer = new ReplacementServerRule();
    private HttpServer mProxy;
    private Activity mActivity;
    /**
     * Volatile because the proxy's handler thread writes it and the test thread reads it.
     */
    private volatile int mProxiedCode;

    @Before
    public void startActivity() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopProxy() {
        // Only the wrong-key test starts a proxy; stop(0) closes it without waiting for open
        // exchanges.
        if (mProxy != null) mProxy.stop(0);
    }

    /** Shows the dialog and waits until the loaded definitions have been set on it. */
    private String showDefinitionOf(String word) throws InterruptedException {
        DefinitionDialogFragment dialog = DefinitionDialogFragment.newInstance(word);
        dialog.show(mActivity.getFragmentManager(), "definition");
        // Running pending transactions at once makes getView non-null for the lookup below.
        mActivity.getFragmentManager().executePendingTransactions();
        TextView wordView = dialog.getView().findViewById(R.id.textview_word);
        // Polls up to 500 times at 20 ms each, about 10 seconds, idling the main looper every time
        // so results posted to the main thread get applied.
        for (int i = 0; i < 500 && !word.equals(wordView.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(word, wordView.getText().toString());
        return ((TextView) dialog.getView().findViewById(R.id.textview_definition)).getText().toString();
    }

    @Test
    public void aKnownWordShowsItsDefinitionsGroupedByPartOfSpeechWithAttribution() throws Exception {
        String text = showDefinitionOf("run");

        String century = mActivity.getString(R.string.century_attribution);
        // The expected shape is a part-of-speech header such as verb-, then numbered entries, each
        // followed by the century attribution line and a blank line.
        assertTrue(text, text.startsWith("verb-\n\n1. To move on foot at a pace faster than walking.\n" + century + "\n\n"
                + "2. To operate or manage something.\n" + century + "\n\n"));
        assertTrue(text, text.contains("noun-\n\n1. A spell of running.\n" + century));
    }

    @Test
    public void aDialogRecreatedWhileLoadingLeavesNoProgressDialogBehind() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        DefinitionDialogFragment.newInstance("run").show(controller.get().getFragmentManager(), "definition");
        controller.get().getFragmentManager().executePendingTransactions();
        // Recreating right after showing restarts the fragment while its lookup may still be in
        // flight.
        mActivity = controller.recreate().get();

        DefinitionDialogFragment dialog = (DefinitionDialogFragment) mActivity.getFragmentManager().findFragmentByTag("definition");
        TextView wordView = dialog.getView().findViewById(R.id.textview_word);
        for (int i = 0; i < 500 && !"run".equals(wordView.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("run", wordView.getText().toString());
        mActivity.getFragmentManager().executePendingTransactions();
        // No progress dialog may remain under its tag once the recreated dialog shows the word.
        assertNull(mActivity.getFragmentManager().findFragmentByTag("progress_dialog_key"));
    }

    @Test
    public void anUnknownWordShowsTheNotFoundMessage() throws Exception {
        assertEquals(mActivity.getString(R.string.word_not_found_msg), showDefinitionOf("blorft"));
    }

    @Test
    public void aRequestWithAWrongKeyIsRefusedAndShowsTheLookupErrorNotTheNoDefinitionMessage() throws Exception {
        // A local proxy passes the app's requests to the replacement server with the key replaced.
        int target = mServer.getPort();
        mProxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mProxy.createContext("/", exchange -> {
            // Every key value is forced to 0, so ?word=run&key=abc becomes ?word=run&key=0.
            String uri = exchange.getRequestURI().toString().replaceAll("key=[^&]*", "key=0");
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + target + uri).openConnection();
            mProxiedCode = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream on error codes, so non-200 bodies come
            // from getErrorStream, which may be null.
            InputStream in = mProxiedCode == 200 ? connection.getInputStream() : connection.getErrorStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            // For HttpServer a length of -1 means no body, while 0 would mean a chunked body.
            exchange.sendResponseHeaders(mProxiedCode, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mProxy.start();
        // Points the API base URL read from this property at the proxy instead of at the server
        // directly.
        System.setProperty("snapcheats.api.base", "http://localhost:" + mProxy.getAddress().getPort());

        // A refused key must not look like a missing word: the proxied code must be 403, and the
        // error dialog must show instead of the not-found text.
        assertNotEquals(mActivity.getString(R.string.word_not_found_msg), showDefinitionOf("run"));
        assertEquals(HttpURLConnection.HTTP_FORBIDDEN, mProxiedCode);
        assertTrue(((DialogFragment) mActivity.getFragmentManager().findFragmentByTag("error_dialog_key")).getDialog().isShowing());
    }
}
