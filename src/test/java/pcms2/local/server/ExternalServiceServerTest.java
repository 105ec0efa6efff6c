package pcms2.local.server;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

import com.caucho.hessian.client.HessianProxyFactory;

import pcms2.StandInServer;
import pcms2.services.client.SiteLoginService;
import pcms2.services.server.ExternalServerService;
import pcms2.services.server.ExternalServiceProvider;
import pcms2.services.server.ServiceAlreadyExistsException;

public class ExternalServiceServerTest {

	private static String url;
	private static ExternalServerService server;

	@BeforeClass
	public static void startServer() throws Exception {
		url = StandInServer.start();
		// Server started once for the class, so services added or removed in one test remain for
		// the next.
		server = StandInServer.service(ExternalServerService.class);
	}

	/** Says yes to every login. */
	public static class Yes extends ExternalServiceProvider implements SiteLoginService {
		public boolean login(String login, String password) {
			return true;
		}
	}

	private static boolean login(String name) throws Exception {
		return ((SiteLoginService) new HessianProxyFactory().create(SiteLoginService.class, url + "/" + name))
			.login("team1", "wrong");
	}

	private static int status(String name) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + name).openConnection();
		connection.setRequestMethod("POST");
		// POST without a body; only the status code is used.
		return connection.getResponseCode();
	}

	@Test
	public void secondAddUnderOneNameFails() throws Exception {
		try {
			server.addService("party", new Yes());
			fail();
		} catch (ServiceAlreadyExistsException e) {
		}
		// The refused add leaves the existing party service answering.
		assertFalse(login("party"));
	}

	@Test
	public void removeServiceTakesThePathAway() throws Exception {
		server.addService("yes", new Yes());
		assertTrue(login("yes"));
		assertFalse(login("party"));
		server.removeService("yes");
		// Once removed, the path answers 404 while party keeps working.
		assertEquals(404, status("yes"));
		assertFalse(login("party"));
	}
}
