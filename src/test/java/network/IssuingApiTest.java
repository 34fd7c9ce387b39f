package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.http.ApiResult;
import app.http.ModeRequestTask;
import app.http.ServerRequestTask;
import fi.obroren.IssuingApplication;
import fi.obroren.model.Authorization;
import fi.obroren.model.Card;
import fi.obroren.model.Person;
import fi.obroren.model.Transaction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Steps;

/** Logs in through the app's own request code and reads that person's cards, funds and purchases. */
@RunWith(RobolectricTestRunner.class)
public class IssuingApiTest {
    private IssuingApplication app;

    @Before
    public void setUp() {
        app = Steps.stub();
    }

    private ServerRequestTask task(int type, int requestCode, String path) {
        ServerRequestTask task = new ServerRequestTask(app, null, "", type, (byte) 0);
        task.requestCode = requestCode;
        task.path = path;
        return task;
    }

    @Test
    public void loginThenCardsFundsAndPurchasesOfThatPerson() throws Exception {
        ApiResult login = Steps.run(task(1, 2, "identity/token"), "matti", "Salasana1");
        assertEquals(1, login.status);
        assertEquals("matti", login.deviceId);
        app.setToken(login.message);

        Person person = Person.fromJson(Steps.run(task(14, 7, "person/contextperson")).message);
        assertEquals("p-matti", person.Id);

        Card[] cards = Card.fromJson(Steps.run(task(7, 9, "person/mobile/" + person.Id + "/cards")).message);
        assertEquals(3, cards.length);
        assertEquals("c-matti-1", cards[0].Id);

        ApiResult funds = Steps.run(new ServerRequestTask(app, null, "", cards[0].Id, 10));
        assertEquals(11, funds.requestCode);
        assertEquals(1523.40, new JSONObject(funds.message).getDouble("DisposableFunds"), 0.001);

        ServerRequestTask authorizations = task(18, 23, "authorization/mobile/search");
        authorizations.payload.put("CardId", cards[0].Id);
        Authorization[] open = Authorization.fromJsonList(Steps.run(authorizations).message);
        ModeRequestTask transactions = new ModeRequestTask(app, null, "", 4);
        transactions.path = "transaction/mobile/search";
        transactions.payload.put("CardId", cards[0].Id);
        Transaction[] billed = Transaction.fromJsonList(Steps.run(transactions).message);
        assertTrue(open.length + billed.length > 20);
        assertEquals(cards[0].Id, open[0].CardId);
        assertEquals(cards[0].Id, billed[0].CardId);
    }
}
