/*
 * Runs the request tasks against the stub server and checks how HTTP outcomes map to ApiResult
 * statuses, and what bodies the preset tasks post. Each test first logs in the stub user.
 * lastRequest reads the stub's request log, whose entries hold the method, the path and the body.
 * The final test uses a local JDK HttpServer that echoes the body back, to check a plain http
 * post.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.http.ApiResult;
import app.http.ModeRequestTask;
import app.http.ServerRequestTask;
import fi.obroren.IssuingApplication;
import fi.obroren.model.CustomerMessage;
import fi.obroren.model.Transaction;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;
import support.Steps;

/** HTTP status to result status, and the request bodies the tasks build, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
    private IssuingApplication app;

    @Before
    public void setUp() {
        app = Steps.stub();
        app.token = StubServer.login("matti");
    }

    private ServerRequestTask get(String path) {
        // The request code and path are assigned after construction, so this GET goes to the path
        // the caller gives, with request code 4.
        ServerRequestTask task = new ServerRequestTask(app, null, "", 4, (byte) 0);
        task.requestCode = 4;
        task.path = path;
        return task;
    }

    private static String lastRequest() {
        List<String> requests = StubServer.requests;
        // The stub appends entries as it handles requests, so the last one belongs to the task
        // just run; an empty log makes get(-1) throw.
        return requests.get(requests.size() - 1);
    }

    @Test
    public void httpStatusesBecomeResultStatuses() throws Exception {
        // Status mapping: an existing coupon gives 1, an unknown coupon 2, an unknown route 9 with
        // the 404 in the message, using an already used coupon 4, and an unknown token 3 while
        // still keeping HTTP code 401.
        assertEquals(1, Steps.run(get("coupon/mobile/cp-01")).status);
        assertEquals(2, Steps.run(get("coupon/mobile/no-such-coupon")).status);
        ApiResult missing = Steps.run(get("no/such/call"));
        assertEquals(9, missing.status);
        assertEquals("Response code == 404", missing.message);
        ModeRequestTask useUsed = new ModeRequestTask(app, null, "", 5);
        useUsed.path = "coupon/mobile/cp-02/use";
        assertEquals(4, Steps.run(useUsed).status);
        app.token = "unknown";
        ApiResult unauthorized = Steps.run(get("coupon/mobile/cp-01"));
        assertEquals(3, unauthorized.status);
        assertEquals(401, unauthorized.httpCode);
    }

    @Test
    public void presetTasksPostTheirBodies() throws Exception {
        // Preset constructors build the body from their arguments: a reply carries its content and
        // the start message id of its thread.
        Steps.run(new ServerRequestTask(app, null, "m-1", "Kiitos vastauksesta", 22));
        assertEquals("POST /api/message {\"Content\":\"Kiitos vastauksesta\",\"StartMessageId\":\"m-1\"}", lastRequest());
        // The search result is parsed to show the reply was stored as the second message of the
        // only thread.
        CustomerMessage[] threads = CustomerMessage.fromJsonList(Steps.run(new ServerRequestTask(app, null, 23)).message);
        assertEquals("POST /api/message/search {\"Reverse\":false,\"Skip\":0,\"Top\":50,\"OnlyStartMessages\":true}", lastRequest());
        assertEquals(1, threads.length);
        assertEquals("Kiitos vastauksesta", threads[0].Messages[1].Content);

        // This constructor posts an empty body to badge/reset, and the stub's authorization count
        // for the card must then be zero.
        assertEquals(1, Steps.run(new ServerRequestTask(app, null, "", 0)).status);
        assertEquals("POST /api/badge/reset/0 {}", lastRequest());
        assertEquals(0, StubServer.find("badges", "CardId", "c-matti-1").get("AuthorizationCount").getAsInt());
    }

    @Test
    public void anAuthorizationThatBecameATransactionIsReadAsTheTransaction() throws Exception {
        ServerRequestTask details = new ServerRequestTask(app, null, "", 2, (byte) 0);
        // Asked for with request code 3, the result comes back with request code 12 when the
        // server answers with the transaction the authorization became, and its message parses as
        // that Transaction.
        details.requestCode = 3;
        details.path = "authorization/mobile/a-matti-1-old01";
        ApiResult result = Steps.run(details);
        assertEquals(1, result.status);
        assertEquals(12, result.requestCode);
        assertEquals("t-matti-1-01", Transaction.fromJson(result.message).Id);
    }

    @Test
    public void aReferenceToAnAuthorizationThatBecameATransactionGoesToTheTransaction() throws Exception {
        ServerRequestTask reference = new ServerRequestTask(29);
        reference.baseUrl = app.getIssuingUrl();
        reference.protocol = app.getProtocol();
        // After the token come the arguments: the third is an authorization id, the fourth a
        // transaction id and the fifth the reference. Here the stub resolves the authorization to
        // its transaction.
        ApiResult result = Steps.run(reference, app.token, "", "a-matti-1-old01", "", "Koulutus Tampere");
        assertEquals(1, result.status);
        assertEquals("POST /api/transaction/t-matti-1-01/reference {\"Reference\":\"Koulutus Tampere\"}", lastRequest());
        assertEquals("Koulutus Tampere", StubServer.find("transactions", "Id", "t-matti-1-01").get("CustomerReference").getAsString());
    }

    @Test
    public void aPlainHttpPostIsSent() throws Exception {
        // Port 0 lets the system choose a free port, which getAddress reads back; the handler
        // returns the request body unchanged, so the result message equals the body that was sent.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        plain.start();
        try {
            ServerRequestTask reference = new ServerRequestTask(29);
            reference.baseUrl = "http://127.0.0.1:" + plain.getAddress().getPort() + "/api/";
            reference.protocol = "http";
            ApiResult result = Steps.run(reference, "", "", "", "t-matti-1-01", "Koulutus");
            assertEquals(1, result.status);
            assertEquals("{\"Reference\":\"Koulutus\"}", result.message);
        } finally {
            // Stopped in finally, so a failing assertion does not leave the server running.
            plain.stop(0);
        }
    }
}
