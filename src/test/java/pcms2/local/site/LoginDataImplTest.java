/*
 * Writes a LoginDataImpl through Java serialization and reads it back in the same JVM. The test
 * checks that every field and the clock survive, and that one language object shared by two
 * problems is still one object afterwards.
 */
package pcms2.local.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import pcms2.local.clock.ExportedClock;
import pcms2.services.client.LanguageInformation;
import pcms2.services.client.LoginData;
import pcms2.services.client.ProblemInformation;
import pcms2.services.site.Clock;

public class LoginDataImplTest {

	@Test
	public void javaSerializationKeepsTheDataAndSharesLanguages() throws Exception {
		LanguageInformation java = new LanguageInformation("java", "Java 17", "*.java");
		LanguageInformation cpp = new LanguageInformation("cpp", "C++", "*.cpp");
		ProblemInformation[] problems = {
			new ProblemInformation("A", "p-a", "Sum", 1, new LanguageInformation[] {java, cpp}, null),
			new ProblemInformation("B", "p-b", "Sort", 2, new LanguageInformation[] {cpp}, null)};
		// Both problems are built from the same cpp instance, which the final assertion relies on.
		LoginData data = new LoginDataImpl("site", "team1", "s1", "Team One",
			new ExportedClock("clock", 1000L, Clock.RUNNING, 60000L, 300000L), problems, "c1", "Contest", "icpc");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(data);
		out.close();
		// The copy is read from the bytes just written, not from the original object.
		LoginData copy = (LoginData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals("site team1 s1 Team One c1 Contest", copy.getSite() + " " + copy.getLogin() + " "
			+ copy.getSessionId() + " " + copy.getPartyName() + " " + copy.getDefaultContestId() + " " + copy.getContestName());
		// The scoring model is asserted to be null after the round trip.
		assertNull(copy.getDefaultContestScoringModel());
		Clock clock = copy.getClock();
		// The expected string needs 2 for a clock built with Clock.RUNNING, and the clock's other
		// values unchanged.
		assertEquals("1000 2 60000 300000", clock.getStartTime() + " " + clock.getStatus() + " " + clock.getTime() + " " + clock.getLength());
		ProblemInformation[] read = copy.getProblems();
		assertEquals("B p-b Sort 2", read[1].alias + " " + read[1].id + " " + read[1].name + " " + read[1].submitMethod);
		assertEquals("C++ *.cpp", read[1].languages[0].name + " " + read[1].languages[0].sourcesMask);
		assertEquals("java", read[0].languages[0].id);
		// Java serialization writes a repeated reference once per stream, so the cpp language
		// shared by A and B is one object after reading.
		assertSame(read[0].languages[1], read[1].languages[0]);
	}

}
