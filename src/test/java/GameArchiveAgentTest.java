/*
 * Runs the archive agent against a local StorageServer under Robolectric, with a signed-in player
 * set before each test. Each agent call gets a Result that serves as all three callback types.
 * call blocks until the agent reports back from its own thread, so every check reads one finished
 * outcome. An outcome is the SUCCESS string, a found archive or map, or text starting with
 * "failed: ". A fresh server starts on one port before each test and stops after it, so no
 * archives carry over between tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldelix.sdk.archive.DelArchiveCallBack;
import com.taldelix.sdk.archive.GameArchiveAgent;
import com.taldelix.sdk.archive.QueryArchiveCallBack;
import com.taldelix.sdk.archive.SaveArchiveCallBack;
import com.taldelix.sdk.users.YFUserAgent;
import com.taldelix.sdk.users.data.YFUser;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameArchiveAgentTest {

    private static final String SUCCESS = "success";
    private static final String SECRET = "YOUR_STORAGE_SECRET";

    private int port;
    private StorageServer server;

    @Before
    public void signInAndStartServer() throws Exception {
        YFUserAgent.init(RuntimeEnvironment.getApplication());
        YFUserAgent.setCurrentUser(new YFUser("player-1"));
        // The port comes from the storage host URL in a system property. getPort gives -1 when
        // that URL names no port, so the property needs an explicit one.
        port = new URL(System.getProperty("taldelix.storage.host")).getPort();
        server = new StorageServer(port, SECRET);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void canDoGameArchiveOnlyWithSignedInPlayer() {
        assertTrue(GameArchiveAgent.canDoGameArchive());
        // An empty userid counts as no player, the same as null.
        YFUserAgent.setCurrentUser(new YFUser(""));
        assertFalse(GameArchiveAgent.canDoGameArchive());
        YFUserAgent.setCurrentUser(null);
        assertFalse(GameArchiveAgent.canDoGameArchive());
    }

    @Test
    public void withoutPlayerQuerySaveAndDeleteFail() {
        YFUserAgent.setCurrentUser(null);
        assertFailed(call(GameArchiveAgent::queryAllArchive));
        assertFailed(call(result -> GameArchiveAgent.saveSingleArchive("level 3", result)));
        assertFailed(call(GameArchiveAgent::delAllArchives));
    }

    @Test
    public void singleArchiveIsSavedFoundAndDeleted() {
        assertEquals(SUCCESS, call(result -> GameArchiveAgent.saveSingleArchive("level 3", result)));
        assertEquals("level 3", call(GameArchiveAgent::querySingleArchive));
        assertEquals(SUCCESS, call(GameArchiveAgent::delSingleArchive));
        assertNull(call(GameArchiveAgent::querySingleArchive));
    }

    @Test
    public void taggedArchivesAreSavedQueriedAndDeleted() {
        Map<String, String> all = new HashMap<>();
        all.put("a", "gold 10");
        all.put("b", "map 2");
        all.put("c", "hero knight");
        assertEquals(SUCCESS, call(result -> GameArchiveAgent.saveXXArchive(all, result)));

        Map<String, String> ac = new HashMap<>(all);
        ac.remove("b");
        // Tags go as one comma-separated list: "a,c" yields a and c but not b.
        assertEquals(ac, call(result -> GameArchiveAgent.queryXXArchive("a,c", result)));
        assertEquals(all, call(GameArchiveAgent::queryAllArchive));

        assertEquals(SUCCESS, call(result -> GameArchiveAgent.delXXArchive("a,b", result)));
        Map<String, String> c = new HashMap<>();
        c.put("c", "hero knight");
        assertEquals(c, call(GameArchiveAgent::queryAllArchive));

        assertEquals(SUCCESS, call(GameArchiveAgent::delAllArchives));
        // Deleting all leaves an empty map rather than a failure.
        assertEquals(new HashMap<String, String>(), call(GameArchiveAgent::queryAllArchive));
    }

    @Test
    public void emptySaveAndUnreachableOrRefusingServerFail() throws Exception {
        assertFailed(call(result -> GameArchiveAgent.saveXXArchive(new HashMap<>(), result)));

        server.stop();
        // With the server stopped, the connection cannot be made, and the agent must still call
        // back with a failure rather than hang.
        assertFailed(call(result -> GameArchiveAgent.saveSingleArchive("level 3", result)));

        // Reassigning the field lets stopServer stop this second server. Any signature made with a
        // secret other than "another secret" now gets a 403, which the agent must report as a
        // failure.
        server = new StorageServer(port, "another secret");
        assertFailed(call(result -> GameArchiveAgent.saveSingleArchive("level 3", result)));
        assertFailed(call(GameArchiveAgent::queryAllArchive));
    }

    private static void assertFailed(Object outcome) {
        // String.valueOf turns a null outcome into "null", so the assertion fails with the outcome
        // as its message rather than throwing.
        assertTrue(String.valueOf(outcome), String.valueOf(outcome).startsWith("failed: "));
    }

    /** Runs one call of the agent and waits for its callback, which comes on another thread. */
    private static Object call(Consumer<Result> job) {
        Result result = new Result();
        job.accept(result);
        try {
            // Gives up after 10 seconds, so a missing callback fails the test instead of hanging
            // it.
            assertTrue("no callback", result.done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return result.outcome;
    }

    private static class Result extends QueryArchiveCallBack implements SaveArchiveCallBack, DelArchiveCallBack {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object outcome;

        @Override
        public void onSuccess() {
            end(SUCCESS);
        }

        @Override
        public void onSingleArchiveFound(String gameArchive) {
            end(gameArchive);
        }

        @Override
        public void onXXArchiveFound(Map<String, String> xxArchive) {
            end(xxArchive);
        }

        @Override
        public void onFailed(String msg) {
            end("failed: " + msg);
        }

        /**
         * outcome is written before countDown, so call, once released by await, reads the value
         * this callback set.
         */
        private void end(Object value) {
            outcome = value;
            done.countDown();
        }
    }
}
