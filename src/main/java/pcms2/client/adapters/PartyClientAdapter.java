package pcms2.client.adapters;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import pcms2.framework.BaseComponent;
import pcms2.framework.config.ConfigurationException;
import pcms2.services.client.AuthorizationFailedException;
import pcms2.services.client.ClientStandingsService;
import pcms2.services.client.FeedbackService;
import pcms2.services.client.LoginData;
import pcms2.services.client.LoginDataService;
import pcms2.services.client.Message;
import pcms2.services.client.MessengerService;
import pcms2.services.client.ProblemInformation;
import pcms2.services.client.RunFeedback;
import pcms2.services.client.ScorerService;
import pcms2.services.client.SiteLoginService;
import pcms2.services.client.SourceFile;
import pcms2.services.client.SubmitService;
import pcms2.services.client.TransportStandings;
import pcms2.services.server.ExternalClientService;
import pcms2.services.server.NoSuchServiceException;
import pcms2.services.site.Clock;

/**
 * The PartyClientAdapter component is a bridge between ExternalClientService
 * and the client service interfaces it implements. It finds the appropriate services
 * by <tt>partyServiceName</tt> parameter.
 */
public class PartyClientAdapter extends BaseComponent
        implements SiteLoginService, LoginDataService,
        SubmitService, MessengerService, ClientStandingsService,
        FeedbackService, ScorerService {

    // Required services
    private ExternalClientService client;

    // Cache for the login data
    private static final String CACHE_LOGIN_DATA_FOR_ATTRIBUTE  = "cache-login-data-for";
    /**
     * Length of the login data cache window in milliseconds, since it is added to
     * System.currentTimeMillis(). The default 0 makes every call fetch again, because the window
     * check is strictly less-than.
     */
    private long cacheLoginDataFor;

    // Party service name
    private static final String PARTY_SERVICE_NAME_ATTRIBUTE = "party-service-name";
    private String partyServiceName;

    /**
     * Deadline of the current cache window. It starts at 0, so the first getLoginData call always
     * fetches. Within the window only a caller with the pair that the data was fetched for gets
     * it.
     */
    long loginDataLiveUntil;
    private LoginData loginData;
    private String loginDataLogin;
    private String loginDataPassword;

    protected void activate() throws ConfigurationException {
        cacheLoginDataFor = config.getDuration(CACHE_LOGIN_DATA_FOR_ATTRIBUTE, 0L);
        partyServiceName = config.getString(PARTY_SERVICE_NAME_ATTRIBUTE);
        // All seven client services registered below are served by this one adapter. Each forwards
        // to the service of the same interface that ExternalClientService returns for
        // partyServiceName.
        client = (ExternalClientService)lookupService(null, ExternalClientService.class);
        registerService(null, SiteLoginService.class, this);
        registerService(null, LoginDataService.class, this);
        registerService(null, SubmitService.class, this);
        registerService(null, MessengerService.class, this);
        registerService(null, ClientStandingsService.class, this);
        registerService(null, FeedbackService.class, this);
        registerService(null, ScorerService.class, this);
    }

    // -- SiteLoginService

    public boolean login(String login, String password) {
        // Each call asks ExternalClientService for a fresh service. When the lookup fails the
        // method returns a fixed fallback (here false) instead of throwing, and the other service
        // methods follow the same pattern.
        SiteLoginService loginService = null;
        try {
            loginService = (SiteLoginService)client.getService(partyServiceName, SiteLoginService.class);
        } catch(NoSuchServiceException e) {
            return false;
        }
        return loginService.login(login, password);
    }

    // -- LoginDataService

    public LoginData getLoginData(String login, String password) throws AuthorizationFailedException {
        // Data held for another pair is dropped, so it is neither served from the cache nor kept
        // below.
        if (!login.equals(loginDataLogin) || !password.equals(loginDataPassword)) {
            loginData = null;
            loginDataLogin = login;
            loginDataPassword = password;
        }
        // Within the cache window the last wrapped data is returned; while no fetch has produced
        // data yet, this call fetches too.
        if (System.currentTimeMillis() < loginDataLiveUntil) {
            if (loginData != null) {
                return loginData;
            }
        }

        // The deadline moves before the fetch. A failed lookup, a null result or an
        // AuthorizationFailedException therefore also starts a new window, in which the previous
        // data of this pair is served.
        loginDataLiveUntil = System.currentTimeMillis() + cacheLoginDataFor;
        LoginDataService loginDataService = null;
        try {
            loginDataService = (LoginDataService)client.getService(
                partyServiceName, LoginDataService.class);
        } catch(NoSuchServiceException e) {
            return loginData;
        }
        LoginData newLoginData = loginDataService.getLoginData(login, password);
        // A null result keeps the previous data, so earlier LoginData of this pair may still be
        // returned.
        if (newLoginData != null) {
            // Wrapping replaces the clock with a RunningClock snapshot that keeps advancing
            // locally until the next fetch.
            newLoginData = new LoginDataWrapper(newLoginData);
            loginData = newLoginData;
        }
        return loginData;
    }

    // -- SubmitService

    public int submit(
        String login, String password, String problemAlias,
        String languageId, List<SourceFile> sources)
            throws AuthorizationFailedException, IOException {
        SubmitService submitter = null;
        try {
            submitter = (SubmitService)client.getService(partyServiceName, SubmitService.class);
        } catch(NoSuchServiceException e) {
            // An invalid request when the party submit service can't be looked up.
            return SubmitService.INVALID_REQUEST;
        }
        return submitter.submit(login, password, problemAlias, languageId, sources);
    }

    // -- MessengerService

    public List<Message> getMessages(String login, String password) throws AuthorizationFailedException {
        MessengerService messenger = null;
        try {
            messenger = (MessengerService)client.getService(partyServiceName, MessengerService.class);
        } catch(NoSuchServiceException e) {
            // An unreachable messenger reads as no messages.
            return Collections.EMPTY_LIST;
        }
        return messenger.getMessages(login, password);
    }

    public void confirmMessage(String login, String password, long messageId) throws AuthorizationFailedException {
        MessengerService messenger = null;
        try {
            messenger = (MessengerService)client.getService(partyServiceName, MessengerService.class);
        } catch(NoSuchServiceException e) {
            // The confirmation is dropped without error when the messenger can't be looked up.
            return;
        }
        messenger.confirmMessage(login, password, messageId);
    }

    // -- ClientStandingsService

    public TransportStandings getStandings(String login, String password) throws AuthorizationFailedException {
        ClientStandingsService standingsService = null;
        try {
            standingsService = (ClientStandingsService)client.getService(
                partyServiceName, ClientStandingsService.class);
        } catch(NoSuchServiceException e) {
            // Standings, feedback and feedback limits all come back as null when their lookup
            // fails.
            return null;
        }
        return standingsService.getStandings(login, password);
    }

    // -- FeedbackService

    public RunFeedback[] getFeedback(String login, String password) throws AuthorizationFailedException {
        FeedbackService feedbackService = null;
        try {
            feedbackService = (FeedbackService)client.getService(partyServiceName, FeedbackService.class);
        } catch(NoSuchServiceException e) {
            return null;
        }
        return feedbackService.getFeedback(login, password);
    }

    // -- ScorerService

    public int setScoringRun(String login, String password, String problemAlias, int attempt) throws AuthorizationFailedException {
        ScorerService scorerService = null;
        try {
            scorerService = (ScorerService)client.getService(partyServiceName, ScorerService.class);
        } catch(NoSuchServiceException e) {
            // An invalid request when the scorer service can't be looked up.
            return ScorerService.INVALID_REQUEST;
        }
        return scorerService.setScoringRun(login, password, problemAlias, attempt);
    }

    public FeedbackLimits getFeedbackLimits(String login, String password, String problemAlias) throws AuthorizationFailedException {
        FeedbackService feedbackService = null;
        try {
            feedbackService = (FeedbackService)client.getService(partyServiceName, FeedbackService.class);
        } catch(NoSuchServiceException e) {
            return null;
        }
        return feedbackService.getFeedbackLimits(login, password, problemAlias);
    }

    public boolean requestFeedback(String login, String password, String problemAlias, int attempt) throws AuthorizationFailedException {
        FeedbackService feedbackService = null;
        try {
            feedbackService = (FeedbackService)client.getService(partyServiceName, FeedbackService.class);
        } catch(NoSuchServiceException e) {
            return false;
        }
        return feedbackService.requestFeedback(login, password, problemAlias, attempt);
    }

  
    /**
     * LoginData wrapper to adjust current time of the clock.
     */
    private class LoginDataWrapper implements LoginData {
        private final LoginData src;
        /**
         * Built once per fetch, and every getClock call returns this same instance, so its status
         * and time carry over between calls.
         */
        private final RunningClock clock;

        public LoginDataWrapper(LoginData src) {
            this.src = src;
            clock = new RunningClock(src.getClock());
        }

        public String getSite() {
            return src.getSite();
        }

        public String getLogin() {
            return src.getLogin();
        }

        public String getPartyName() {
            return src.getPartyName();
        }

        public String getDefaultContestId() {
            return src.getDefaultContestId();
        }

        public String getContestName() {
            return src.getContestName();
        }

        public Clock getClock() {
            return clock;
        }

        public String getSessionId() {
            return src.getSessionId();
        }

        public ProblemInformation[] getProblems() {
            return src.getProblems();
        }
        
        public String getDefaultContestScoringModel() {
            return src.getDefaultContestScoringModel();
        }
    }

    /**
     * A wrapper around the remote client clock to guess its current time.
     */
    private static class RunningClock implements Clock {
        private long systemTime; // time when time variable was updated
        /**
         * Elapsed competition time in milliseconds as of systemTime. touch() moves both forward
         * together.
         */
        private long time;
        private long length;
        private int status;

        public RunningClock(Clock clock) {
            // Snapshot of the source clock, taken together with the local time, so later touches
            // add only the local time passed since then.
            time = clock.getTime();
            systemTime = System.currentTimeMillis();
            length = clock.getLength();
            status = clock.getStatus();
        }

        /**
         * Returns start time of the clock (always 0).
         * @return Start time.
         */
        public long getStartTime() {
            return 0L;
        }

        /**
         * Returns status of the clock.
         * @return Status of the clock.
         */
        public int getStatus() {
            touch();
            return status;
        }

        /**
         * Returns time elapsed from the beginning of the competition
         * (in milliseconds).
         * @return Time elapsed from the beginning of the competition.
         */
        public long getTime() {
            touch();
            return time;
        }

        /**
         * Returns length of the competition (in milliseconds).
         * @return Length of the competition.
         */
        public long getLength() {
            // Reading the length doesn't call touch(), so it never changes status or time.
            return length;
        }

        // Advances the time while the clock runs and clamps it at the competition length
        public void touch() {
            long now = System.currentTimeMillis();
            // Only RUNNING advances time. For other statuses systemTime still moves, so a paused
            // interval is never counted later. For example, time 60000 with 1500 ms since the last
            // touch gives 61500.
            if (status == RUNNING) {
                time = now - systemTime + time;
            }
            systemTime = now;
            // Reaching the length clamps time to it and forces OVER. For example, time 300400
            // with length 300000 becomes 300000.
            if (time >= length) {
                status = OVER;
                time = length;
            }
            // After the clamp time equals length, so this branch only fires when OVER came
            // from the source clock with time below length. It then becomes PAUSED.
            if (time < length && status == OVER) {
                status = PAUSED;
            }
        }
    }
}
