/*
 * Carries a client's login result, which is the site, login, session, party, clock, problem list
 * and default contest, and gives it a compact serialized form of its own. writeObject sends the
 * clock through SerializableClock and writes each distinct language once in a shared table, so
 * that problems refer to languages by table index. readObject reads the same fields in the same
 * order and rebuilds the problems with shared LanguageInformation objects. Every string is written
 * with writeUTF, so none of them may be null.
 */
package pcms2.local.site;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import pcms2.services.client.LanguageInformation;
import pcms2.services.client.LoginData;
import pcms2.services.client.ProblemInformation;
import pcms2.services.site.Clock;

public class LoginDataImpl implements LoginData, Serializable{
    public LoginDataImpl(
            String siteName,
            String login,
            String sessionId,
            String partyName,
            Clock clock,
            ProblemInformation[] problems,
            String defaultContestId,
            String defaultContestName,
            String defaultContestScoringModel){
        this.siteName = siteName;
        this.login = login;
        this.partyName = partyName;
        this.clock = clock;
        this.problems = problems;
        this.defaultContestId = defaultContestId;
        this.defaultContestName = defaultContestName;
        this.sessionId = sessionId;
        this.defaultContestScoringModel = defaultContestScoringModel;
    }

    public String getSite(){
        return siteName;
    }

    public String getLogin(){
        return login;
    }

    public String getSessionId(){
        return sessionId;
    }

    public String getPartyName(){
        return partyName;
    }

    public Clock getClock(){
        return clock;
    }

    public ProblemInformation[] getProblems(){
        return problems;
    }

    public String getDefaultContestId(){
        return defaultContestId;
    }

    public String getContestName(){
        return defaultContestName;
    }

    public String getDefaultContestScoringModel(){
        return defaultContestScoringModel;
    }

    private void writeObject(ObjectOutputStream out) throws IOException{
        // A fixed leading string that readObject reads and throws away; the two sides must stay in
        // step.
        out.writeUTF("hello");
        out.writeUTF(siteName);
        out.writeUTF(login);
        out.writeUTF(partyName);

        // The clock is written through a SerializableClock wrapper, and readObject puts such a
        // wrapper back in place of the original clock object.
        SerializableClock sclock = new SerializableClock(clock);
        sclock.writeObject(out);

        // Collects the distinct languages over all problems using LanguageInformation equality,
        // e.g. problems A (java, cpp) and B (cpp) give a table with two entries.
        Set liset = new HashSet();
        for(int i = 0; i < problems.length; i++){
            ProblemInformation problem = problems[i];
            for(int j = 0; j < problem.languages.length; j++){
                LanguageInformation li = problem.languages[j];
                liset.add(li);
            }
        }

        LanguageInformation[] lis =
            (LanguageInformation[])liset.toArray(new LanguageInformation[liset.size()]);
        // The table is written as a count, followed by the id, name and source mask of each entry.
        out.writeInt(lis.length);
        for(int i = 0; i < lis.length; i++){
            LanguageInformation li = lis[i];
            out.writeUTF(li.id);
            out.writeUTF(li.name);
            out.writeUTF(li.sourcesMask);
        }

        out.writeInt(problems.length);
        for(int i = 0; i < problems.length; i++){
            ProblemInformation problem = problems[i];
            out.writeUTF(problem.id);
            out.writeUTF(problem.alias);
            out.writeUTF(problem.name);
            out.writeInt(problem.submitMethod);

            // Each language of a problem is written as the index of its equal table entry, one
            // index per language because no two table entries are equal; in the example above, B
            // is written as count 1 followed by the index of cpp.
            out.writeInt(problem.languages.length);
            for(int j = 0; j < problem.languages.length; j++){
                LanguageInformation li = problem.languages[j];
                for(int k = 0; k < lis.length; k++){
                    if(li.equals(lis[k]))
                        out.writeInt(k);
                }
            }
        }

        out.writeUTF(defaultContestId);
        out.writeUTF(defaultContestName);
        out.writeUTF(sessionId);
    }

    private void readObject(ObjectInputStream in) throws IOException,
                                                         ClassNotFoundException{
        // Skips the leading string that writeObject writes first.
        in.readUTF();
        siteName = in.readUTF();
        login = in.readUTF();
        partyName = in.readUTF();

        SerializableClock sclock = new SerializableClock();
        sclock.readObject(in);
        clock = sclock;

        // Rebuilds the language table in write order, so the indices read below point at the same
        // languages.
        int langNum = in.readInt();
        LanguageInformation[] lis = new LanguageInformation[langNum];
        for(int i = 0; i < lis.length; i++){
            String id = in.readUTF();
            String name = in.readUTF();
            String sourcesMask = in.readUTF();
            lis[i] = new LanguageInformation(id, name, sourcesMask);
        }
        int problemNum = in.readInt();
        problems = new ProblemInformation[problemNum];
        for(int i = 0; i < problems.length; i++){
            String id = in.readUTF();
            String alias = in.readUTF();
            String name = in.readUTF();
            int submitMethod = in.readInt();

            int lnum = in.readInt();
            LanguageInformation[] languages = new LanguageInformation[lnum];
            for(int j = 0; j < lnum; j++){
                // Equal languages in different problems come back as the same LanguageInformation
                // instance.
                int k = in.readInt();
                languages[j] = lis[k];
            }

            problems[i] = new ProblemInformation(
                    alias, id, name, submitMethod, languages, null);
        }
        defaultContestId = in.readUTF();
        defaultContestName = in.readUTF();
        sessionId = in.readUTF();
    }

    private String siteName;
    private String login;
    private String partyName;
    private Clock clock;
    private ProblemInformation[] problems;
    private String defaultContestId;
    private String defaultContestScoringModel;
    private String defaultContestName;
    private String sessionId;
}
